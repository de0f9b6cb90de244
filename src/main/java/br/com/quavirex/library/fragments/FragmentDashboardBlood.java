/*
 * Blood dashboard: a list of TrackerConfig items built for the last user's unit setting, plus a
 * separate blood-pressure row. Tapping a list item opens FragmentStoreValue with the item's type
 * under "Type". The blood-pressure row opens FragmentStoreBloodPressure instead. Both children
 * receive this fragment's onRequestKillFragmentandActivityRefresh, so they reach the same host
 * callback. Each replaces the content container and goes on the back stack.
 */
package br.com.quavirex.library.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.quavirex.library.R;
import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.quavirex.library.classes.TrackerConfig;
import br.com.quavirex.library.classes.User;

public class FragmentDashboardBlood extends BaseFragment implements OnClickListener, OnItemClickListener {
    
  private LinearLayout llblood_pressure;
  private ListView lvblood;
  private ArrayAdapter<TrackerConfig> adaptor;  
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_dashboard_blood, null);
    
    // The layout must contain a ListView with the platform list id, or the cast or the setAdapter
    // call below fails.
    lvblood=(ListView)view.findViewById(android.R.id.list);
    // The adapter is built from the user's unit setting only when the view is created, so a unit
    // change shows up once the view is built again.
    adaptor=TrackerConfig.Health_Blood_arrayAdapter(getActivity(), User.get_userunit(getLastUser_id()));
    lvblood.setAdapter(adaptor);
    lvblood.setOnItemClickListener(this);       
    
    llblood_pressure=(LinearLayout)view.findViewById(R.id.llbloodpressure_tracker);
    llblood_pressure.setOnClickListener(this);
    
    return view;
  }
  
  @Override
  public void onStart() {
    super.onStart();
    setTitle(getString(R.string.Blood));
    setSubTitle(User.get_name(getLastUser_id()));
  }  
  
  
  public void fireTrackerEvent(String label) {
    trackEvent("Dashboard Blood", "Click", label);
  } 
  
  @Override
  public void onClick(View v) {
    if (v==llblood_pressure) {
      fireTrackerEvent("Blood Pressure"); 
      FragmentStoreBloodPressure fragment=new FragmentStoreBloodPressure();
      // The callback is copied before commit so the child has it from its first lifecycle call.
      fragment.onRequestKillFragmentandActivityRefresh=onRequestKillFragmentandActivityRefresh;
      getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragcontent_container,fragment,"fragstorebloodpressure").addToBackStack(null).commit();
    }
  } 
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only delegates; this screen reacts to no result.
    super.onActivityResult(requestCode, resultCode, data);
  }  


  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The position is used directly as the adapter index, which holds while the list has no header
    // views.
    TrackerConfig config=adaptor.getItem(position);
    fireTrackerEvent(config._title);
    Bundle args=new Bundle();
    // Only the item's type string is handed on; the child works out the rest from it.
    args.putString("Type", config._type);
    FragmentStoreValue fragment=new FragmentStoreValue();
    fragment.setArguments(args);
    fragment.onRequestKillFragmentandActivityRefresh=onRequestKillFragmentandActivityRefresh;
    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragcontent_container,fragment,"fragstoreValue").addToBackStack(null).commit();
  }  
  
  
  
}
