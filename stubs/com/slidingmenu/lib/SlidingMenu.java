/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib, not served by any registry):
 * a small working replacement holding only what this app calls. It is a FrameLayout that holds
 * the activity's content view and, above it, the "behind" (menu) view. The menu view stays GONE
 * until the menu is opened; opening shows it over the content, leaving the behind offset of the
 * content visible on the right, and calls the OnOpenListener. No swiping, sliding or shadow
 * drawing: the styling setters only store their values.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** Touch mode: the menu cannot be swiped open, only opened by code. */
    public static final int TOUCHMODE_NONE = 2;

    /** Called when the menu is opened. */
    public interface OnOpenListener {
        void onOpen();
    }

    private View mContent;
    private View mMenu;
    private boolean mMenuShowing;
    private OnOpenListener mOpenListener;

    private int mShadowWidth;
    private int mShadowDrawableRes;
    private int mBehindOffset;
    private float mFadeDegree;
    private int mTouchModeAbove;

    public SlidingMenu(Context context) {
        super(context);
    }

    /** Puts the given view as the content (under the menu while it is open), replacing any earlier one. */
    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        if (content != null) {
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (!(lp instanceof FrameLayout.LayoutParams)) {
                lp = new FrameLayout.LayoutParams(lp);
            }
            // Index 0: the content is always drawn below the menu.
            addView(content, 0, lp);
        }
    }

    /** Puts the given view as the menu (the "behind" view), replacing any earlier one. */
    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        if (menu != null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.LEFT | Gravity.TOP);
            lp.rightMargin = mBehindOffset;
            menu.setVisibility(mMenuShowing ? View.VISIBLE : View.GONE);
            addView(menu, lp);
        }
    }

    /** Opens the menu when closed, closes it when open. */
    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /** Opens the menu and calls the open listener (also when it was already open). */
    public void showMenu() {
        mMenuShowing = true;
        if (mMenu != null) {
            mMenu.setVisibility(View.VISIBLE);
            mMenu.bringToFront();
        }
        if (mOpenListener != null) {
            mOpenListener.onOpen();
        }
    }

    /** Closes the menu, showing the content alone. */
    public void showContent() {
        mMenuShowing = false;
        if (mMenu != null) {
            mMenu.setVisibility(View.GONE);
        }
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    /** Stored only: no shadow is drawn. */
    public void setShadowDrawable(int resId) {
        mShadowDrawableRes = resId;
    }

    /** Width of content left visible to the right of the open menu. */
    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    public void setBehindOffset(int pixels) {
        mBehindOffset = pixels;
        if (mMenu != null && mMenu.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMenu.getLayoutParams();
            lp.rightMargin = pixels;
            mMenu.setLayoutParams(lp);
        }
    }

    /** Stored only: nothing fades. */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /** Stored only: the menu never opens by touch here, whatever the mode. */
    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }
}
