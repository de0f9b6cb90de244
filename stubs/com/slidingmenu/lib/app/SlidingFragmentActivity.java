/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (not served by any registry):
 * a small working replacement holding only what this app calls. The activity's content view is
 * a SlidingMenu (a FrameLayout) holding the view given to setContentView and the menu view given
 * to setBehindContentView, so views of both are found by findViewById and fragments can be put
 * into either. The menu starts closed (hidden).
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

    private SlidingMenu mSlidingMenu;
    private boolean mAttached;

    private SlidingMenu slidingMenu() {
        if (mSlidingMenu == null) {
            mSlidingMenu = new SlidingMenu(this);
        }
        return mSlidingMenu;
    }

    /** Puts the SlidingMenu into the window once. */
    private void attach() {
        if (!mAttached) {
            mAttached = true;
            super.setContentView(slidingMenu(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu(), false));
    }

    @Override
    public void setContentView(View view) {
        slidingMenu().setContent(view);
        attach();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        setContentView(view);
    }

    /** Inflates the menu layout as the behind view (hidden until the menu opens). */
    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID, slidingMenu(), false));
    }

    public void setBehindContentView(View view) {
        slidingMenu().setMenu(view);
        attach();
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu();
    }

    public void toggle() {
        slidingMenu().toggle();
    }
}
