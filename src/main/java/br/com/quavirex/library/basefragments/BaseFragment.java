/*
 * Base fragment that logs each lifecycle step with a per-instance number and the subclass name,
 * and tears down the loader that uses that number as its id when it pauses or stops. A static
 * counter assigns the number in onCreate. Title, subtitle, analytics and last-user calls are
 * passed on to the host activity, which must be a BaseFragmentActivity for the user methods. The
 * class also has the same Intent and argument converters as that activity.
 */
package br.com.quavirex.library.basefragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.quavirex.library.baseactivities.BaseFragmentActivity;
import br.com.zenlalor.edutils.AnalyticsUtils;
import br.com.zenlalor.edutils.Log;
import br.com.zenlalor.edutils.Util;

import com.actionbarsherlock.app.SherlockFragment;

public class BaseFragment extends SherlockFragment implements
		LoaderManager.LoaderCallbacks<Void> {

    private static final String TAG = "BaseFragment";
    /**
     * Shared by every BaseFragment instance in the process and never reset, so each onCreate,
     * including one after recreation, yields a new and larger BaseID.
     */
    protected static int BaseIDInc = 0;
    protected int BaseID;
    /**
     * Static, so one setting applies to every fragment; isDualPanel reads it.
     */
    public static boolean checkdualpanel = false;
    public boolean changedValues = false;

    /**
     * Public callback fields that the host assigns; this class never invokes them.
     */
    public BaseFragmentInterface.OnRequestActivityRefresh
    onRequestActivityRefresh;
    
    public BaseFragmentInterface.OnRequestKillFragmentandActivityRefresh
	onRequestKillFragmentandActivityRefresh;

	public void onAttach(Activity activity) {
        // onAttach runs before onCreate, so a new instance logs ID=0 here.
        Log.d(getActivity(), TAG, "BaseFragment.onAttach(): " +
        		"(ID=" + String.valueOf(BaseID) + ") " +
        		getClass().getSimpleName());
        
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Example: the third fragment created in the process gets BaseID 3, which is also the
		// loader id that onPause and onStop look up.
		BaseIDInc++;
		BaseID = BaseIDInc;
        Log.d(getActivity(), TAG, "BaseFragment.onCreate(): " +
        		"(ID=" + String.valueOf(BaseID) + ") " +
        		getClass().getSimpleName() + " Bundle=" +
        		(savedInstanceState != null ? "NOT NULL" : "NULL"));
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(getActivity(), TAG, "BaseFragment.onCreateView(): " + 
        		"(ID=" + String.valueOf(BaseID) + ") " +
        		getClass().getSimpleName() + " Bundle=" +
        		(savedInstanceState != null ? "NOT NULL" : "NULL"));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(getActivity(), TAG, "BaseFragment.onActivityCreated(): " + 
        		"(ID=" + String.valueOf(BaseID) + ") " +
        		getClass().getSimpleName() + " Bundle=" +
        		(savedInstanceState != null ? "NOT NULL" : "NULL"));
		super.onActivityCreated(savedInstanceState);

	}

	
	public void onStart() {
        Log.d(getActivity(), TAG, "BaseFragment.onStart(): " + 
        		"(ID=" + String.valueOf(BaseID) + ") " +
        		getClass().getSimpleName());
		super.onStart();
	}
	
	
	public void onResume() {
        Log.d(getActivity(), TAG, "BaseFragment.onResume(): " + 
        		"(ID=" + String.valueOf(BaseID) + ") " +
        		getClass().getSimpleName());
		super.onResume();
	}
	
	
	public void onPause() {
		// Stopping, abandoning and then destroying the loader keyed by BaseID keeps a running load
		// from delivering results after the fragment leaves the foreground.
		Loader loader = getLoaderManager().getLoader(BaseID);
        Log.d(getActivity(), TAG, "BaseFragment.onPause(): " + 
        		"(ID=" + String.valueOf(BaseID) + ") " +
        		"(Loader " + (loader != null ? "NOT NULL":"NULL") + ") " +
        		getClass().getSimpleName());
		
		if (loader != null) {
			loader.stopLoading();
			loader.abandon();
			getLoaderManager().destroyLoader(BaseID);
		}
		super.onPause();
	}
	
	
	public void onStop() {
		// Repeats the onPause teardown; once onPause has destroyed the loader, getLoader returns
		// null here and the block is skipped.
		Loader loader = getLoaderManager().getLoader(BaseID);
        Log.d(getActivity(), TAG, "BaseFragment.onStop(): " + 
        		"(ID=" + String.valueOf(BaseID) + ") " +
        		"(Loader " + (loader != null ? "NOT NULL":"NULL") + ") " +
        		getClass().getSimpleName());
		
		if (loader != null) {
			loader.stopLoading();
			loader.abandon();
			getLoaderManager().destroyLoader(BaseID);
		}
		super.onStop();
	}
	
	
	public void onDestroyView() {
        Log.d(getActivity(), TAG, "BaseFragment.onDestroyView(): " + 
        		"(ID=" + String.valueOf(BaseID) + ") " +
        		getClass().getSimpleName());
		super.onDestroyView();
	}
	
	
	public void onDestroy() {
        Log.d(getActivity(), TAG, "BaseFragment.onDestroy(): " + 
        		"(ID=" + String.valueOf(BaseID) + ") " +
        		getClass().getSimpleName());
		super.onDestroy();
	}
	
	
	public void onDetach() {
        Log.d(getActivity(), TAG, "BaseFragment.onDetach(): " + 
        		"(ID=" + String.valueOf(BaseID) + ") " +
        		getClass().getSimpleName());
		// Hides the soft keyboard before the fragment is detached from its activity.
		hideKeyBoard();
		super.onDetach();
	}
	
	
	public void onSaveInstanceState(Bundle outState) {
		
        Log.d(getActivity(), TAG, "BaseFragment.onSaveInstanceState(): " + 
        		"(ID=" + String.valueOf(BaseID) + ") " +
        		getClass().getSimpleName() + " Bundle=" +
        		(outState != null ? "NOT NULL" : "NULL"));
		
		if (outState == null) {
			outState = new Bundle();
		}
		// Stores BaseID in the saved state under the key "BaseID".
		outState.putInt("BaseID", BaseID);
		
		super.onSaveInstanceState(outState);
	}
	
	
	public void onViewStateRestored(Bundle savedInstanceState) {
        Log.d(getActivity(), TAG, "BaseFragment.onViewStateRestored(): " + 
        		"(ID=" + String.valueOf(BaseID) + ") " +
        		getClass().getSimpleName() + " Bundle=" +
        		(savedInstanceState != null ? "NOT NULL" : "NULL"));
		super.onViewStateRestored(savedInstanceState);
	}

	
	
	/**
	 * Same conversion as BaseFragmentActivity.intentToFragmentArguments: the data URI goes under
	 * "_uri" along with all extras, and a null intent gives an empty Bundle.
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
     * Reverses intentToFragmentArguments: "_uri" becomes the data and is dropped from the extras.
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
    
    /**
     * True only when the static checkdualpanel flag is set and the host's view hierarchy contains
     * detailid; because of the short circuit, getActivity() is not touched while the flag is
     * false.
     */
    public boolean isDualPanel(int detailid) {
    	return checkdualpanel && getActivity().findViewById(detailid) != null;
    }
    
    /**
     * The three-argument form sends 0 as the event value.
     */
    public void trackEvent(String page, String event, String label) {
    	AnalyticsUtils.getInstance(getActivity()).trackEvent(page, event, label, 0L);
    }
    public void trackEvent(String page, String event, String label, Long value) {
    	AnalyticsUtils.getInstance(getActivity()).trackEvent(page, event, label, value);
    }
    
    /**
     * Any failure, such as a host that is null or is not a BaseFragmentActivity, is logged and
     * gives 0, which callers cannot tell apart from a stored id of 0.
     */
    public synchronized int getLastUser_id() {
    	int LastUserId = 0;
    	try {
    		Context context = getActivity();
            Log.d(getActivity(), TAG, "BaseFragment.getLastUser_id(): " + 
            "(ID=" + String.valueOf(BaseID) + ")" +
            (context == null ? "Context Null" : "Context OK"));
		    LastUserId = ((BaseFragmentActivity)context).getLastUser_id();
    	}catch (Exception e) {
    	       Log.e(getActivity(), TAG, "BaseFragment.getLastUser_id(): " + 
                       "(ID=" + String.valueOf(BaseID) + ") Falha ao obter o context");
    	       e.printStackTrace();
    	}
    	return LastUserId;
    }

    /**
     * Unlike getLastUser_id, exceptions from a null or differently typed host propagate to the
     * caller.
     */
    public void setLastUser_id(int LastUser_id) {
    	((BaseFragmentActivity)getActivity()).setLastUser_id(LastUser_id);
    }
    
    
    public void updateview() {
    	return;
    }

	/**
	 * Only logs; the Void result carries no data.
	 */
	@Override
	public void onLoadFinished(Loader<Void> loader, Void data) {
	       Log.d(getActivity(), TAG, 	            "BaseFragment.onLoadFinished(): " + 
	                    "(ID=" + String.valueOf(BaseID) + ") " +
	                    getClass().getSimpleName());
	}

	@Override
	public void onLoaderReset(Loader<Void> loader) {
	       Log.d(getActivity(), TAG, "BaseFragment.onLoaderReset(): " + 
	                    "(ID=" + String.valueOf(BaseID) + ") " +
	                    getClass().getSimpleName());
	}
    		
	/**
	 * Logs and returns null, so this class supplies no loader for any id.
	 */
	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
	       Log.d(getActivity(), TAG, "BaseFragment.onCreateLoader(): " + 
	                    "(ID=" + String.valueOf(BaseID) + ") " +
	                    getClass().getSimpleName());	
	    return null;
	}
	
    /**
     * These action bar helpers need the fragment to be attached to its host activity.
     */
    public void setSubTitle(String subtitle) {
    	getSherlockActivity().getSupportActionBar().setSubtitle(subtitle);
    }

    public void clearSubTitle() {
    	getSherlockActivity().getSupportActionBar().setSubtitle(null);
    }

    public void setTitle(String title) {
    	getSherlockActivity().getSupportActionBar().setTitle(title);
    }
    
    public void setDisplayHomeAsUpEnabled(boolean home) {
    	getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(home);
    }
    
	private void hideKeyBoard() {
		Util.hideKeyboard(this.getActivity());
	}
	
	/**
	 * The entry count is read before popping so that the fallback can name the top entry.
	 * popBackStackImmediate throws, for example, once the activity state has been saved.
	 */
	protected void goBack() {
		int entries = 0; 
		entries = getSherlockActivity().getSupportFragmentManager().getBackStackEntryCount();
		try{ getSherlockActivity().getSupportFragmentManager().popBackStackImmediate();
		} catch(Exception e) {
			// Fall back to popping the last back stack entry by name
			if (entries > 0) {
				try {
					// popBackStack with the top entry's name and POP_BACK_STACK_INCLUSIVE is
					// queued rather than run at once, and it also pops that named entry.
					getSherlockActivity().getSupportFragmentManager().
		      	        popBackStack(getSherlockActivity().getSupportFragmentManager().getBackStackEntryAt(entries - 1).getName(),
		      	        		FragmentManager.POP_BACK_STACK_INCLUSIVE);
				} catch (Exception ee) {
				    ee.printStackTrace();
				}
			}
			e.printStackTrace();
		}
	}

    
    
}
