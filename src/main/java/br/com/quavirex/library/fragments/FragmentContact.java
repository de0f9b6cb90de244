/*
 * Contact screen with three rows: mail, Google+ and Facebook. Clicks are matched by comparing the
 * view against the stored row references. The two link rows log an analytics event and open a URL
 * taken from a string resource with ACTION_VIEW. Mail opens a chooser for a prefilled ACTION_SEND
 * and shows a toast when no app can take it. Both menu callbacks hide the menusystem group.
 */
package br.com.quavirex.library.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.quavirex.library.R;
import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.zenlalor.edutils.AnalyticsUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class FragmentContact extends BaseFragment implements OnClickListener {

  /**
   * The rows are kept as fields so onClick can compare view identity instead of ids.
   */
  private LinearLayout llmail;
  private LinearLayout llgoogleplus;
  private LinearLayout llfacebook;  
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_contact, null);
    
    llmail=(LinearLayout)view.findViewById(R.id.llmail);
    llmail.setOnClickListener(this);
    llgoogleplus=(LinearLayout)view.findViewById(R.id.llgoogleplus);
    llgoogleplus.setOnClickListener(this);
    llfacebook=(LinearLayout)view.findViewById(R.id.llfacebook);
    llfacebook.setOnClickListener(this);
    
    // The parent is null at inflation, so fill-parent has to be set here by hand.
    view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
    return view;
  }
  
  @Override
  public void onStart() {
    super.onStart();
    // Unlike the other screens, this one clears the subtitle instead of setting it to the user's
    // name.
    clearSubTitle();
  }
  

  @Override
  public void onClick(View v) {
    if (v==llgoogleplus) {
      // Logs through AnalyticsUtils directly with a value of 0, not through a trackEvent helper;
      // the mail branch logs nothing.
      AnalyticsUtils.getInstance(getActivity()).trackEvent("Contact", "Click", "Link_googleplus", 0L);
      Intent it=new Intent(Intent.ACTION_VIEW,Uri.parse(getActivity().getString(R.string.googleplus_link)));
      startActivity(it);
    }
    else
    if (v==llmail) {
      Intent itEmail = new Intent(Intent.ACTION_SEND);
      itEmail.setType("plain/text");
      // EXTRA_EMAIL takes an array of addresses, here a single address from resources.
      itEmail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getActivity().getString(R.string.contatc_email)});
      try {
        // A chooser with no matching activity throws ActivityNotFoundException, which the catch
        // turns into a toast.
        startActivity(Intent.createChooser(itEmail, getActivity().getString(R.string.choose_email_client)));
      } catch (ActivityNotFoundException ex) {
        Toast.makeText(getActivity(), R.string.no_installed_email_client, Toast.LENGTH_SHORT).show();
      }      
    }
    else
    if (v==llfacebook) {
      AnalyticsUtils.getInstance(getActivity()).trackEvent("Contact", "Click", "Link_facebook", 0L);      
      Intent it=new Intent(Intent.ACTION_VIEW,Uri.parse(getActivity().getString(R.string.facebook_link)));
      startActivity(it);
    }    
  }  
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }  
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    try {
      // Exceptions are swallowed so that a missing group does not abort menu creation.
      menu.setGroupVisible(R.id.menusystem, false); 
    }
    catch (Exception e) { }
  }  
  
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    try {
      menu.setGroupVisible(R.id.menusystem, false); 
    }
    catch (Exception e) { }
    super.onPrepareOptionsMenu(menu);
  }    
  


}
