/*
 * Fitness activities list: the adapter is built for the last user's unit setting. Tapping an item
 * logs its title and opens FragmentStoreValue with the item's type under "Type" and this
 * fragment's refresh callback. The new fragment replaces the content container and goes on the
 * back stack.
 */
package br.com.quavirex.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.quavirex.library.R;
import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.quavirex.library.classes.TrackerConfig;
import br.com.quavirex.library.classes.User;

public class FragmentDashboardFitness_Activities extends BaseFragment implements OnClickListener, OnItemClickListener {
    
  private ArrayAdapter<TrackerConfig> adaptor;
  private ListView lv;
 
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_dashboard_fitness_activities, null);
    
    lv=(ListView)view.findViewById(android.R.id.list);
    // The adapter depends on the unit setting read when the view is created.
    adaptor=TrackerConfig.Fitness_activities_arrayAdapter(getActivity(),User.get_userunit(getLastUser_id()));
    lv.setAdapter(adaptor);
    lv.setOnItemClickListener(this);
    
    return view;
  }
  
  @Override
  public void onStart() {
    super.onStart();
    // Only the subtitle is set, so the action bar title stays as the previous screen left it.
    setSubTitle(User.get_name(getLastUser_id()));
  }
  
  public void fireTrackerEvent(String label) {
    trackEvent("Fitness - Activities", "Click", label);
  }  
   
  @Override
  public void onClick(View v) {
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    TrackerConfig config=adaptor.getItem(position);
    Bundle args=new Bundle();
    // The type is the only value passed on; the title is used just for the analytics label.
    args.putString("Type", config._type);
    fireTrackerEvent(config._title); 
    FragmentStoreValue fragment=new FragmentStoreValue();
    fragment.setArguments(args);
    // The callback is assigned before commit, so the child can reach the host from its start.
    fragment.onRequestKillFragmentandActivityRefresh=onRequestKillFragmentandActivityRefresh;
    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragcontent_container,fragment,"fragstoreValue").addToBackStack(null).commit();
  }  
}
