/*
 * Bone measurements list: the adapter is built from the last user's unit setting. Tapping an item
 * logs its title and opens FragmentStoreValue with the item's type under "Type" and this
 * fragment's refresh callback. The new fragment replaces the content container and goes on the
 * back stack. The options menu hides the menusystem group and adds menu_main_minus_add.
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
import br.com.zenlalor.edutils.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class FragmentDashboardMeasure_Bones extends BaseFragment implements OnClickListener, OnItemClickListener {

  private ArrayAdapter<TrackerConfig> adaptor;
  private ListView lv;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_dashboard_bones, null);

    lv=(ListView)view.findViewById(android.R.id.list);
    // The unit setting is read once per view creation and decides how the adapter's items are
    // built.
    adaptor=TrackerConfig.Bones_arrayAdapter(getActivity(),User.get_userunit(getLastUser_id()));
    lv.setAdapter(adaptor);
    lv.setOnItemClickListener(this);    
    
    return view;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }    
  
  @Override 
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    Log.d(getActivity(),"Dashboard", "onCreateOptionsMenu()");
    try {
      // Exceptions are swallowed so a missing group does not stop the menu inflation that follows.
      menu.setGroupVisible(R.id.menusystem, false); 
    }
    catch (Exception e) { }
    inflater.inflate(R.menu.menu_main_minus_add, menu);
  }  
  
  @Override
  public void onStart() {
    super.onStart();
    // The title is the generic Measurements string, the same one the category screen uses.
    setTitle(getString(R.string.Measurements));
    setSubTitle(User.get_name(getLastUser_id()));
  }  
  
  public void fireTrackerEvent(String label) {
    // The category string marks the bone screen apart from the other measurement screens in
    // analytics.
    trackEvent("Dashboard Body Measurements - Bone", "Click", label);
  } 

  @Override
  public void onClick(View v) {}
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The position is taken directly as the adapter index, which holds while no header views are
    // added.
    TrackerConfig config=adaptor.getItem(position);
    fireTrackerEvent(config._title);
    Bundle args=new Bundle();
    args.putString("Type", config._type);
    FragmentStoreValue fragment=new FragmentStoreValue();
    fragment.setArguments(args);
    // The callback is copied before commit so the store fragment can ask the host to refresh.
    fragment.onRequestKillFragmentandActivityRefresh=onRequestKillFragmentandActivityRefresh;
    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragcontent_container,fragment,"fragstoreValue").addToBackStack(null).commit();   
  }  
  
}
