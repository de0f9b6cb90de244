/*
 * Shows the skinfold tracker types, in the last user's units, as a list; tapping one opens
 * FragmentStoreValue for that type on top of this screen. The list set up in onCreateView, the
 * title in onStart and the menu in onCreateOptionsMenu do not depend on each other; only the item
 * click leads on to the next screen.
 */
package br.com.quavirex.library.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.quavirex.library.R;
import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.quavirex.library.classes.TrackerConfig;
import br.com.quavirex.library.classes.User;
import br.com.zenlalor.edutils.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class FragmentDashboardMeasure_Skinfolds extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private ListView lv;
	private ArrayAdapter<TrackerConfig> adaptor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_dashboard_skinfolds, null);
		
		lv = (ListView)view.findViewById(android.R.id.list);
		
		// The adapter is kept in a field because onItemClick reads the tapped TrackerConfig back
		// from it by position.
		adaptor = TrackerConfig.Skinfolds_arrayAdapter(getActivity(), User.get_userunit(getLastUser_id()));
		lv.setAdapter(adaptor);
		
		lv.setOnItemClickListener(this);
		
		return view;
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
        	
    }
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		Log.d(getActivity(), "Dashboard", "onCreateOptionsMenu()");
		
		try
		{ 
			// Hides the activity's own menu group so only this screen's items show; any exception
			// from hiding it is ignored and the menu is still inflated.
			menu.setGroupVisible(R.id.menusystem, false); 
		}catch (Exception e) 
		{ 
		}
		    
		inflater.inflate(R.menu.menu_main_minus_add, menu);
		
	}
	
	@Override
    public void onStart() 
	{
		super.onStart();				
		
		setTitle(getString(R.string.Measurements));
		
		setSubTitle(User.get_name(getLastUser_id()));
	}
	
	
	public void fireTrackerEvent(String label) 
	{
		trackEvent("Dashboard Body Measurements - Skinfold", "Click", label);
	}

	@Override
	public void onClick(View v) 
	{
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		TrackerConfig tracker = adaptor.getItem(position);
		fireTrackerEvent(tracker._title);
    	
    	// The store screen gets the tracker type to record only through the "Type" argument, taken
    	// from the tapped item's _type.
    	Bundle args = new Bundle();
        args.putString("Type", tracker._type);
    	FragmentStoreValue fsv = new FragmentStoreValue();
    	fsv.setArguments(args); 
    	
    	// Hands on the kill-and-refresh callback this fragment holds, so the store screen uses the
    	// same one.
    	fsv.onRequestKillFragmentandActivityRefresh = onRequestKillFragmentandActivityRefresh;
    	
    	FragmentManager fm = getActivity().getSupportFragmentManager();
    	
    	FragmentTransaction transaction = fm.beginTransaction();
    	
    	// Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        transaction.replace(R.id.fragcontent_container, fsv, "fragstoreValue");
    	          
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();
	}
}
