/*
 * Picks a body-measurement category. Each of the three rows creates its matching dashboard
 * fragment: circumferences, skinfolds or bones. The new fragment receives this fragment's own
 * arguments and refresh callback, then replaces the content container with a slide animation and
 * goes on the back stack. The options menu hides the menusystem group and inflates
 * menu_main_minus_add.
 */
package br.com.quavirex.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.com.quavirex.library.R;
import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.quavirex.library.classes.User;
import br.com.zenlalor.edutils.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class FragmentDashboardBodyMeasurements extends BaseFragment implements OnClickListener {

  /**
   * Set only in onClick, and it keeps the fragment chosen last.
   */
  private BaseFragment fragment;
  
 
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_dashboard_measurements, null);
    
    ((LinearLayout)view.findViewById(R.id.llmeasure_circunferences)).setOnClickListener(this);
    ((LinearLayout)view.findViewById(R.id.llmeasure_skinfolds)).setOnClickListener(this);
    ((LinearLayout)view.findViewById(R.id.llmeasure_bones)).setOnClickListener(this);      
    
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
      menu.setGroupVisible(R.id.menusystem, false); 
    }
    catch (Exception e) { }
    // Inflated after the group is hidden, so only this menu's items are added.
    inflater.inflate(R.menu.menu_main_minus_add, menu);
  }  
    
  @Override
  public void onStart() {
    super.onStart();
    setTitle(getString(R.string.Measurements));
    setSubTitle(User.get_name(getLastUser_id()));
  }
  
  public void fireTrackerEvent(String label) {
    trackEvent("Dashboard Body Measurements", "Click", label);
  }  
    
  @Override
  public void onClick(View v) {
    // This listener is set only on the three rows above, so one branch always assigns the fragment
    // before it is used.
    int id=v.getId();
    if (id==R.id.llmeasure_circunferences) {
      fireTrackerEvent("Circunferences");
      fragment=new FragmentDashboardMeasure_Circumferences();
    }
    else
    if (id==R.id.llmeasure_skinfolds) {
      fireTrackerEvent("Skinfolds");
      fragment=new FragmentDashboardMeasure_Skinfolds();
    }
    else
    if (id==R.id.llmeasure_bones) {
      fireTrackerEvent("Bones");
      fragment=new FragmentDashboardMeasure_Bones();
    }

    // The same arguments Bundle that this fragment received is passed on to the child.
    fragment.setArguments(getArguments());
    fragment.onRequestKillFragmentandActivityRefresh=onRequestKillFragmentandActivityRefresh;
    // The two-argument setCustomAnimations sets only enter and exit, so popping the back stack
    // runs without these slides.
    getActivity().getSupportFragmentManager().beginTransaction()
                  .setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right)
                  .replace(R.id.fragcontent_container, fragment, "fragdashbodymeasurements").addToBackStack(null).commit();
  }
  
}
