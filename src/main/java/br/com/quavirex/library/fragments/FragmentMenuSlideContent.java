/*
 * Builds the sliding-menu configuration panel and handles clicks on its rows in onClick. Most rows
 * place a new fragment in fragcontent_container, add it to the back stack and close the sliding
 * menu. Other rows erase data after a confirmation, export a CSV in the background, or ask the
 * host for a purchase. Each time the menu opens, onOpen (registered as the sliding menu's open
 * listener) decides which rows are visible. The data rows depend on the record count for the last
 * user, the evolution row on whether the detail view exists, and remove-ads on a flag set by
 * showRemoveAdsOption and hideRemoveAdsOption.
 */
package br.com.quavirex.library.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.quavirex.library.R;
import br.com.quavirex.library.baseactivities.BaseFragmentActivity;
import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.quavirex.library.basefragments.BaseFragmentInterface;
import br.com.quavirex.library.classes.Tracker;
import br.com.quavirex.library.classesDB.BancoLocal;
import br.com.zenlalor.edutils.Log;
import br.com.zenlalor.edutils.OrientacaoUtils;
import br.com.zenlalor.edutils.Util;

import com.slidingmenu.lib.SlidingMenu;

import java.io.File;

public class FragmentMenuSlideContent extends BaseFragment implements
		View.OnClickListener, SlidingMenu.OnOpenListener {

	private LinearLayout llconfig_data_options;
	private LinearLayout llconfig_evolution;
	private LinearLayout llconfig_remAds;
	/**
	 * This view id is read from the arguments; onOpen hides the evolution row when the activity
	 * contains a view with this id.
	 */
	private int detailviewid;

	/**
	 * The flag is stored because onOpen sets the remove-ads row's visibility again on every open,
	 * and it uses this value.
	 */
	private boolean showRemAdsOption;

	/**
	 * The host sets this callback. The remove-ads row calls it with null; if it is null, the click
	 * only closes the menu.
	 */
	public BaseFragmentInterface.OnRequestPurchase onRequestPurchase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(activity, "FragmentMenuSlideContent", "onAttach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.menu_slide_content, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		((LinearLayout) view.findViewById(R.id.llconfig_editprofile))
				.setOnClickListener(this);

		((LinearLayout) view.findViewById(R.id.llconfig_lables))
				.setOnClickListener(this);

		// The field is null only before its first assignment below, so the open listener is
		// registered on the first view creation of this instance and not again.
		if (llconfig_data_options == null)
			((BaseFragmentActivity) getActivity()).getSlidingMenu()
					.setOnOpenListener(this);

		llconfig_data_options = (LinearLayout) view
				.findViewById(R.id.llconfig_data_options);

		((LinearLayout) view.findViewById(R.id.llconfig_erasedata))
				.setOnClickListener(this);

		((LinearLayout) view.findViewById(R.id.llconfig_exportdatatocsv))
				.setOnClickListener(this);

		((LinearLayout) view.findViewById(R.id.llconfig_profiles))
				.setOnClickListener(this);

		((LinearLayout) view.findViewById(R.id.llconfig_bmicalculator))
				.setOnClickListener(this);

		llconfig_evolution = (LinearLayout) view
				.findViewById(R.id.llconfig_evolution);
		llconfig_evolution.setOnClickListener(this);

		llconfig_remAds = (LinearLayout) view
				.findViewById(R.id.llconfig_removeAds);
		llconfig_remAds.setOnClickListener(this);

		// The fragment must be created with arguments; if the key is missing, the value reads as
		// 0.
		detailviewid = getArguments().getInt("detailviewid");

		return view;
	}

	@Override
	public void onClick(View v) {

		final int id = v.getId();

		// Each navigation branch replaces the content container, adds the change to the back
		// stack, then calls showContent so the new screen is visible.
		if (id == R.id.llconfig_editprofile) {
			fireTrackerEvent("Edit Profile");

			Bundle args = new Bundle();
			args.putBoolean("AddUser", false);
			FragmentUser fragmentUser = new FragmentUser();
			fragmentUser.setArguments(args);
			
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragcontent_container, fragmentUser, "fragmentUser")
					.addToBackStack(null)
					.commit();
			((BaseFragmentActivity) getActivity()).getSlidingMenu().showContent();

		} else if (id == R.id.llconfig_lables) {
			fireTrackerEvent("Labels");

			FragmentLabels fragmentLabels = new FragmentLabels();
			
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragcontent_container, fragmentLabels, "fragmentLabels")
					.addToBackStack(null)
					.commit();
			((BaseFragmentActivity) getActivity()).getSlidingMenu().showContent();

		} else if (id == R.id.llconfig_erasedata) {

			// Ask before exclusion
			final AlertDialog alert = new AlertDialog.Builder(getActivity())
					.create();
			alert.setTitle(getActivity().getString(R.string.erasealldata));
			alert.setMessage(getActivity().getString(
					R.string.are_you_sure_you_want_to_delete_all_your_data));

			alert.setButton(getActivity().getString(android.R.string.yes),

			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletes every entry of the last user recorded by the activity.
					Tracker.DeleteAllEntries(((BaseFragmentActivity) getActivity())
							.getLastUser_id());
					Toast.makeText(getActivity(),
							R.string.all_records_were_deleted, Toast.LENGTH_SHORT)
							.show();
					// No records remain, so the data rows are hidden at once instead of waiting
					// for the next onOpen.
					llconfig_data_options.setVisibility(View.GONE);
					((BaseFragmentActivity) getActivity()).getSlidingMenu().showContent();

					// If a fragment is registered under the tag "FragmentDashBoard", it is cast to
					// FragmentEvolutionTable and told to redraw, so it must be of that type.
					Fragment fragment = getSherlockActivity().getSupportFragmentManager().findFragmentByTag("FragmentDashBoard");
					if (fragment != null)
						 ((FragmentEvolutionTable)fragment).updateview();
					
					// Then asks the host to refresh the activity, if a listener is set.
					if (onRequestActivityRefresh != null)
						onRequestActivityRefresh.onRequest(null);

				}
			});
			alert.setButton2(getActivity().getString(android.R.string.no),

			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					alert.dismiss();
				}

			});

			alert.show();

		} else if (id == R.id.llconfig_exportdatatocsv) {
			fireTrackerEvent("Export to CSV");
			// A new task is made on each click, because an AsyncTask instance can run only once.
			new exportDataToCsvTask().execute();
		} else if (id == R.id.llconfig_profiles) {
			fireTrackerEvent("User");

			FragmentListUsers fragmentListUsers = new FragmentListUsers();
			// Passing the callback on lets a user picked in that list reach this panel's host.
			fragmentListUsers.onRequestKillFragmentandActivityRefresh = onRequestKillFragmentandActivityRefresh;
			
			
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragcontent_container, fragmentListUsers, "fraglistusers")
					.addToBackStack("fraglistusers")
					.commit();

			((BaseFragmentActivity) getActivity()).getSlidingMenu().showContent();

		} else if (id == R.id.llconfig_bmicalculator) {
			fireTrackerEvent("BMI Calculator");

			FragmentBMICalculator fragmentBmiCalculator = new FragmentBMICalculator();
			
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragcontent_container, fragmentBmiCalculator, "fragmentBmiCalculator")
					.addToBackStack("fragmentBmiCalculator")
					.commit();

			((BaseFragmentActivity) getActivity()).getSlidingMenu().showContent();

		} else if (id == R.id.llconfig_evolution) {
			fireTrackerEvent("Evolution(Chart)");

			FragmentEvolutionSingleChart fragEvolutionSingleChart = new FragmentEvolutionSingleChart();
			Bundle args = new Bundle();
			args.putBoolean("setHasOptionsMenu", true);
			
			// Only screens that are not extra-large ask the chart for vertical orientation; on
			// extra-large screens the key is left out.
			if(!OrientacaoUtils.isXLarge( getActivity()))
				args.putBoolean("setOrientationVertical", true);
			
			fragEvolutionSingleChart.setArguments(args);
			fragEvolutionSingleChart.onRequestKillFragmentandActivityRefresh =  onRequestKillFragmentandActivityRefresh;
			
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragcontent_container, fragEvolutionSingleChart, "fragEvolutionSingleChart")
					.addToBackStack("fragEvolutionSingleChart")
					.commit();

			((BaseFragmentActivity) getActivity()).getSlidingMenu().showContent();

		} else if (id == R.id.llconfig_removeAds) {
			fireTrackerEvent("Remove Ads");
			if (onRequestPurchase != null)
				onRequestPurchase.onRequest(null);
			
			((BaseFragmentActivity) getActivity()).getSlidingMenu()
			.showContent();

		}
	}

	public void fireTrackerEvent(String label) {
		trackEvent("Configuration", "Click", label);
	}

	@Override
	public void onOpen() {
		Log.d(getActivity(), "FragmentMenuSlideContent", "onOpen");
		// A count above 0 shows the erase and export rows; a count of 0 hides them.
		llconfig_data_options
				.setVisibility(Tracker.recordcountbyuser(getLastUser_id()) > 0 ? View.VISIBLE
						: View.GONE);

		// The evolution row is hidden when the activity's layout already contains the detail view.
		boolean hasdetail = (((BaseFragmentActivity) getActivity()).findViewById(detailviewid) != null);
		
		llconfig_evolution
		.setVisibility(hasdetail ?  View.GONE : View.VISIBLE);
		
		llconfig_remAds
		.setVisibility(showRemAdsOption ?  View.VISIBLE : View.GONE);
		
	}

	private class exportDataToCsvTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// This runs on the UI thread before the background work starts: the dialog appears and
			// the sliding menu closes.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.exporting));
			progressDialog.show();

			((BaseFragmentActivity) getActivity()).getSlidingMenu()
					.showContent();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the UI thread, and its Boolean result is passed to onPostExecute.
			return BancoLocal
					.exportAllDatatoCSV(getLastUser_id());

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null)
				progressDialog.dismiss();

			// On success, the file is shared only if it exists at external storage, then the app
			// name folder, then BHF_TRACKER.csv. A false result or a missing file ends after the
			// dialog is dismissed.
			if (result) {
				File myFile = new File(Environment.getExternalStorageDirectory()
						+ "/" + Util.getAppName(BancoLocal.context())
						+ "/BHF_TRACKER.csv");

				if (myFile.exists()) {
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.setType("plain/text");
					i.putExtra(android.content.Intent.EXTRA_STREAM,
							Uri.fromFile(myFile));
					// Offers a chooser titled "E-mail" with the CSV attached as the stream extra.
					startActivity(Intent.createChooser(i, "E-mail"));

				}
			}
		}

		@Override
		protected void onCancelled() {
			// onPostExecute is not called after a cancel, so the dialog must also be dismissed
			// here.
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

	/**
	 * getView() is non-null only after onCreateView. The stored flag makes later onOpen calls keep
	 * the row shown.
	 */
	public void showRemoveAdsOption() {
		View view = getView().findViewById(R.id.llconfig_removeAds);
		if (view != null)
			view.setVisibility(View.VISIBLE);
		showRemAdsOption = true;
	}
	
	/**
	 * Same as showRemoveAdsOption, but it hides the row and clears the flag that onOpen reads.
	 */
	public void hideRemoveAdsOption() {
		View view = getView().findViewById(R.id.llconfig_removeAds);
		if (view != null)
			view.setVisibility(View.GONE);
		showRemAdsOption = false;
	}
	
	
}
