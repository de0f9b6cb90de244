/*
 * Settings screen with three rows, all handled by one click listener that branches on the view id.
 * Edit profile opens FragmentUser with "AddUser" set to false, and labels opens FragmentLabels;
 * each replaces the content container and goes on the back stack. The erase row first asks for
 * confirmation, then deletes every tracker entry of the last user, hides itself and asks the host
 * to refresh. Both options menu callbacks hide the menusystem group.
 */
package br.com.quavirex.library.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.quavirex.library.R;
import br.com.quavirex.library.baseactivities.BaseFragmentActivity;
import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.quavirex.library.classes.Tracker;
import br.com.quavirex.library.classes.User;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class FragmentConfiguration extends BaseFragment implements OnClickListener {
    
  /**
   * Kept as a field so the dialog's yes handler can hide the row after the data has been deleted.
   */
  private LinearLayout llconfig_erasedata; 

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflating with a null parent drops the root's XML layout params, so the next line sets
    // fill-parent in both directions.
    ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_configuration, null);
    view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    
    ((LinearLayout)view.findViewById(R.id.llconfig_editprofile)).setOnClickListener(this);
    ((LinearLayout)view.findViewById(R.id.llconfig_lables)).setOnClickListener(this);
    // The export row of the layout is used as the "erase all data" entry
    llconfig_erasedata=(LinearLayout)view.findViewById(R.id.llconfig_exportdatatocsv);
    llconfig_erasedata.setOnClickListener(this);        
    
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    setTitle(getString(R.string.Configuration));
    setSubTitle(User.get_name(getLastUser_id()));
  }
  
  
  @Override
  public void onResume() {
    super.onResume();
  }  
  
  @Override
  public void onClick(View v) {
    // The erase row is matched by the export id below, because that is the id it was looked up by.
    int id=v.getId();
    if (id==R.id.llconfig_editprofile) {
      fireTrackerEvent("Edit Profile"); 
      Bundle args=new Bundle();
      args.putBoolean("AddUser", false);
      FragmentUser fragmentUser=new FragmentUser();
      fragmentUser.setArguments(args);
      getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragcontent_container,fragmentUser,"fragmentUser").addToBackStack(null).commit();
    }
    else 
    if (id==R.id.llconfig_lables) {
      fireTrackerEvent("Labels"); 
      FragmentLabels fragmentLabels=new FragmentLabels();
      getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragcontent_container,fragmentLabels,"fragmentLabels").addToBackStack(null).commit();
    }
    else 
    if (id==R.id.llconfig_exportdatatocsv) {
      // Declared final so the anonymous "no" handler can capture it and dismiss it.
      final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
      alert.setTitle(getActivity().getString(R.string.erasealldata));
      alert.setMessage(getActivity().getString(R.string.are_you_sure_you_want_to_delete_all_your_data));
       
      alert.setButton(getActivity().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
           // The user id is read from the host activity, so the host must be a
           // BaseFragmentActivity or the cast throws.
           Tracker.DeleteAllEntries(((BaseFragmentActivity)getActivity()).getLastUser_id());
           Toast.makeText(getActivity(), R.string.all_records_were_deleted, Toast.LENGTH_SHORT).show();
           // A hidden view takes no clicks, so the erase cannot be started again from this view.
           llconfig_erasedata.setVisibility(View.GONE);
           // The refresh callback is optional; when it is null the host is simply not told.
           if (onRequestActivityRefresh != null) onRequestActivityRefresh.onRequest(null);
         }
      });
      alert.setButton2(getActivity().getString(android.R.string.no), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          alert.dismiss();
        }
      });
      alert.show();      
    }     
  }
  
  /**
   * Sends the label under the fixed category "Configuration" and action "Click".
   */
  public void fireTrackerEvent(String label) {
    trackEvent("Configuration", "Click", label);
  }  
  
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK asks the host to refresh; a cancelled result or any other code is ignored.
    if (resultCode==Activity.RESULT_OK) {
      if (onRequestActivityRefresh != null) onRequestActivityRefresh.onRequest(null); 
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }  
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // An exception from a missing group is swallowed so that menu creation still completes.
    try {
      menu.setGroupVisible(R.id.menusystem, false); 
    }
    catch (Exception e) { }
  }  
  
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // The group is hidden again on every prepare, before the base class handles the menu.
    try {
      menu.setGroupVisible(R.id.menusystem, false); 
    }
    catch (Exception e) { }
    super.onPrepareOptionsMenu(menu);
  }    
  

  
  
}
