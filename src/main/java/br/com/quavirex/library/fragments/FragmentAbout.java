/*
 * Builds the About screen in code as one padded TextView holding the app name and, on the next
 * line, the installed versionName read from the package manager; onStart clears the subtitle each
 * time the screen becomes visible.
 */
package br.com.quavirex.library.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.zenlalor.edutils.Util;

/**
 * About screen: the app's name and version.
 */
public class FragmentAbout extends BaseFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    String versao = "";
    try {
      // If the package lookup throws, the catch keeps versao at its initial value, so the screen
      // still shows the name line.
      versao = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    TextView view = new TextView(getActivity());
    view.setPadding(20, 20, 20, 20);
    view.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
    view.setText(Util.getAppName(getActivity()) + "\n" + versao);
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    clearSubTitle();
  }
}
