/*
 * Base activity that hosts a SlidingMenu behind its content, logs each lifecycle call with the
 * subclass name, and adds or hides an ad view in R.id.layoutAdMobs. The static ShowAds flag is
 * shared by every instance, so calling showAds or hideAds in one activity decides whether the next
 * activity adds ads in onPostCreate. Static helpers convert between an Intent and fragment
 * arguments. The last user id is read and written through User, with this activity as the Context.
 */
package br.com.quavirex.library.baseactivities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import br.com.quavirex.library.R;
import br.com.quavirex.library.classes.User;
import br.com.zenlalor.edutils.AdMobsUtil;
import br.com.zenlalor.edutils.Log;
import br.com.zenlalor.edutils.OrientacaoUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseFragmentActivity extends SlidingFragmentActivity {

	private static final String TAG="BaseFragmentActivity";
	public static String Prefs_Tag;
	public static boolean ShowAds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        Log.d(this, TAG, "BaseFragmentActivity.onCreate(): " +
        		getClass().getSimpleName() + " Bundle=" +
        		(savedInstanceState != null ? "NOT NULL" : "NULL"));
		super.onCreate(savedInstanceState);		
		setBehindContentView(R.layout.menu_frame);
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// TOUCHMODE_NONE keeps swipes on the content from opening the menu, so it opens through
		// calls such as toggle() in onOptionsItemSelected.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		
		if (OrientacaoUtils.isXLarge(this)) {
			OrientacaoUtils.setOrientacaoHorizontal(this);
		}
		
	    // ADJUST_PAN pans the window to keep the focused field above the soft keyboard instead of
	    // resizing the layout.
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

	}
	
	public void onAttachFragment (Fragment fragment) {
        Log.d(this, TAG, "BaseFragmentActivity.onAttachFragment(): " +
        		getClass().getSimpleName() + "/" + fragment.getClass().getSimpleName());
		super.onAttachFragment(fragment);
	}		
		
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
        Log.d(this, TAG, "BaseFragmentActivity.onPostCreate(): " +
        		getClass().getSimpleName());

        Log.d(this, TAG, getClass().getSimpleName() + " (onPostCreate) : ShowAds = " + String.valueOf(ShowAds));		        		
        // onPostCreate runs after the subclass's onCreate, so a layout set there is already in
        // place when the ad view is added.
        if (ShowAds) {
    		AdMobsUtil.addAdView(this, "YOUR_ADMOB_UNIT_ID", R.id.layoutAdMobs);
        }

	}		
	
	/**
	 * The flag check means repeated calls add the ad view only once, and hideAds likewise acts
	 * only while ads are showing.
	 */
	public void showAds() {
		if (!ShowAds){
	        ShowAds = true;
	    	AdMobsUtil.addAdView(this, "YOUR_ADMOB_UNIT_ID", R.id.layoutAdMobs);
		}
	}		
	
	public void hideAds(){
		if (ShowAds) {
			ShowAds = false;
	        AdMobsUtil.hideAdView(this, R.id.layoutAdMobs);
		}
	}
	
	protected void onTitleChanged (CharSequence title, int color) {
        Log.d(this, TAG, "BaseFragmentActivity.onTitleChanged(): " +
        		getClass().getSimpleName());
		super.onTitleChanged(title, color);
	}
	
	protected void onStart () {
        Log.d(this, TAG, "BaseFragmentActivity.onStart(): " +
        		getClass().getSimpleName());
		super.onStart();
	}
	
	protected void onResume () {
        Log.d(this, TAG, "BaseFragmentActivity.onResume(): " +
        		getClass().getSimpleName());
		super.onResume();
	}	
	
	protected void onPause () {
        Log.d(this, TAG, "BaseFragmentActivity.onPause(): " +
        		getClass().getSimpleName());
		super.onPause();
	}	
	
	protected void onStop () {
        Log.d(this, TAG, "BaseFragmentActivity.onStop(): " +
        		getClass().getSimpleName());
		super.onStop();
	}
	
	protected void onDestroy () {
        Log.d(this, TAG, "BaseFragmentActivity.onDestroy(): " +
        		getClass().getSimpleName());
		super.onDestroy();
	}
	
	protected void onSaveInstanceState (Bundle outState) {
        Log.d(this, TAG, "BaseFragmentActivity.onSaveInstanceState(): " +
        		getClass().getSimpleName());
		super.onSaveInstanceState(outState);
	}	
	
	protected void onRestoreInstanceState (Bundle savedInstanceState) {
        Log.d(this, TAG, "BaseFragmentActivity.onRestoreInstanceState(): " +
        		getClass().getSimpleName());
		super.onRestoreInstanceState(savedInstanceState);
	}
	
    /**
     * Packs an Intent for a fragment by putting its data URI under "_uri" and then copying all
     * extras in, so an extra named "_uri" would replace that URI. A null intent, or one with
     * neither data nor extras, gives an empty Bundle.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }

    /**
     * Inverse of intentToFragmentArguments: "_uri" becomes the Intent data, every other argument
     * becomes an extra, and "_uri" is removed from the extras afterwards. A null Bundle gives an
     * empty Intent.
     */
    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        Intent intent = new Intent();
        if (arguments == null) {
            return intent;
        }

        final Uri data = arguments.getParcelable("_uri");
        if (data != null) {
            intent.setData(data);
        }

        intent.putExtras(arguments);
        intent.removeExtra("_uri");
        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	// Home toggles the sliding menu when shown as "up", otherwise closes the activity
        	if ((getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) == ActionBar.DISPLAY_HOME_AS_UP) {
        		toggle();
        	}else{
        		setResult(RESULT_CANCELED);
        		finish();
        	}
	        break;
	    default:
	        break;
        }
	    // Both branches fall through to here, so the superclass result is returned for every item,
	    // including home.
	    return super.onOptionsItemSelected(item);
    }
    
  /**
   * Delegates to User with this activity as the Context; BaseFragment reaches these two methods by
   * casting its host activity.
   */
  public int getLastUser_id() {
  		return User.getLastUser_id(this);
  	}


  public void setLastUser_id(int LastUser_id) {
  	User.setLastUser_id(this, LastUser_id);
  }
    
}
