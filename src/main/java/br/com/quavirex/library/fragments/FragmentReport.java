/*
 * Shows one summary row per tracker type for the last used user, and opens the entry screen for a
 * type when its row is tapped. Each onStart restarts the loader, and onCreateLoader hides the list
 * and shows the progress bar. The background load builds the adapter from
 * Tracker.TrackerRepostList and stores it in the adaptor field. onLoadFinished then attaches that
 * adapter on the main thread, shows the list and shows the empty text only when there are no rows.
 * So the adaptor field is shared between the loader thread and the UI callbacks.
 */
package br.com.quavirex.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.quavirex.library.R;
import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.quavirex.library.classes.Tracker;
import br.com.quavirex.library.classes.TrackerReport;
import br.com.quavirex.library.classes.User;
import br.com.zenlalor.edutils.Log;
import br.com.zenlalor.edutils.Util;

import java.util.ArrayList;

public class FragmentReport extends BaseFragment implements AdapterView.OnItemClickListener {
	private String TAG = "FragmentReport";
	private ListView lv;
	/**
	 * Replaced by each background load and read only in onLoadFinished, so it stays null until the
	 * first load has finished.
	 */
	private ReportTrackerAdaptor adaptor;
	private ProgressBar progress;
	private TextView tvempty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(getActivity(), TAG, "onCreateView()");
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_report, null);

		// The list and the empty text use the framework ids android.R.id.list and
		// android.R.id.empty, so the layout must declare views with those ids.
		lv = (ListView) view.findViewById(android.R.id.list);
		lv.setOnItemClickListener(this);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		tvempty = (TextView) view.findViewById(android.R.id.empty);
		// The empty text stays hidden until a load finishes with zero rows.
		tvempty.setVisibility(View.INVISIBLE);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(getActivity(), TAG, "onStart()");

		setTitle(getString(R.string.app_name));
		setSubTitle(User.get_name(getLastUser_id()));

		// Because the reload runs on every onStart, coming back from the pushed entry screen shows
		// updated counts.
		updatelistview();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void updatelistview() {
		Log.d(getActivity(), TAG, "updatelistview");
		// restartLoader drops any loader already registered under BaseID and calls onCreateLoader
		// again, so a fresh query runs instead of a cached result being reused.
		getLoaderManager().restartLoader(BaseID, null, this);

	}
	@Override
	public void onLoadFinished(Loader<Void> loader, Void data) {
		lv.setAdapter(adaptor);
		// The empty view is set only when there are no rows and is cleared otherwise, so a later
		// load with data is not hidden behind it.
		lv.setEmptyView(adaptor.getCount() == 0 ? tvempty : null);

		progress.setVisibility(View.GONE);
		lv.setVisibility(View.VISIBLE);
		Log.d(getActivity(), "EvolutionTable", "Loader finished...");
	}
	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		Log.d(getActivity(), TAG, "onCreateLoader...Start");

		// Puts the screen into its loading state: list and empty text hidden, progress shown.
		// onLoadFinished reverses this.
		tvempty.setVisibility(View.INVISIBLE);
		lv.setEmptyView(null);

		lv.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);

		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
			@Override
			public Void loadInBackground() {
				Log.d(getActivity(), TAG, "loadInBackground...Start");
				// Runs off the UI thread, so the database reads and the adapter construction
				// happen there. The result goes out through the adaptor field, which is why the
				// loader's data type is Void.
				adaptor = new ReportTrackerAdaptor(getActivity(), Tracker.TrackerRepostList(getLastUser_id(), User.get_userunit(getLastUser_id())));
				Log.d(getActivity(), TAG, "loadInBackground...Finished");
				return null;
			}
		};
		// AsyncTaskLoader does nothing on start by default, so forceLoad is what actually triggers
		// loadInBackground.
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TrackerReport report = (TrackerReport) parent.getItemAtPosition(position);
		final Bundle args = new Bundle();
		// Only the row's tracker type is handed on, under the key "Type".
		args.putString("Type", report._type);

		FragmentStoreValue newFragment = new FragmentStoreValue();
		newFragment.setArguments(args);
		// Hands the same refresh callback to the pushed fragment, so it can ask the same receiver
		// to refresh.
		newFragment.onRequestKillFragmentandActivityRefresh = this.onRequestKillFragmentandActivityRefresh;
		// Added to the back stack, so Back returns to this list, whose onStart then reloads it.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragcontent_container, newFragment, "fragstoreValue").addToBackStack(null).commit();
	}

	/**
	 * A read-only adapter over the list built in the background; a row's id is simply its
	 * position.
	 */
	private class ReportTrackerAdaptor extends BaseAdapter {
		private ArrayList<TrackerReport> tlista;
		private Context tcontext;

		public ReportTrackerAdaptor(Context context, ArrayList<TrackerReport> lista) {
			super();
			this.tcontext = context;
			this.tlista = lista;
		}

		@Override
		public int getCount() {
			return tlista.size();
		}

		@Override
		public TrackerReport getItem(int position) {
			return tlista.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				LayoutInflater vi = (LayoutInflater) tcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.report_item_list, null);
			}
			
			// A holder is looked up from the view's tag; when none is found, the five text views
			// are looked up again by id.
			Viewholder holder = (Viewholder) view.getTag();

			if (holder == null) {
				Log.d(tcontext, "ReportTrackerAdaptor", "Create viewholder");
				holder = new Viewholder();
				holder.tvtitle = (TextView) view.findViewById(R.id.reportitem_tvtitle);
				holder.tvlasttracker = (TextView) view.findViewById(R.id.reportitem_tvlasttracker);
				holder.tvlastvalue = (TextView) view.findViewById(R.id.reportitem_tvvalue);
				holder.tvcount = (TextView) view.findViewById(R.id.reportitem_tvcount);
				holder.tvunit = (TextView) view.findViewById(R.id.reportitem_tvunit);
			}
			
			TrackerReport report = tlista.get(position);
			holder.tvtitle.setText(report._config._title);
			
			// Exactly one uses the singular string; every other count, zero included, uses the
			// plural, e.g. 0 gives "0" plus the records string.
			if (report._count == 1){
				holder.tvcount.setText(String.valueOf(report._count) + " " + getString(R.string.record));
			}else{
				holder.tvcount.setText(String.valueOf(report._count) + " " + getString(R.string.records));
			}
			// The leading space separates the unit from the value. The unit comes from the last
			// entry's config, while the digits below come from the report's config.
			holder.tvunit.setText(" " + report._lasttracker._config._unit);
			holder.tvlastvalue.setText(Util.DoubleToString2(report._lasttracker._value, report._config._decimaldigits));
			// Shows the medium-format date followed by the full weekday name from the "EEEE"
			// pattern.
			holder.tvlasttracker.setText(DateFormat.getMediumDateFormat(tcontext).format(report._lasttracker._date) + " - " + DateFormat.format("EEEE", report._lasttracker._date));
			return view;
		}
		private class Viewholder{
			TextView tvtitle;
			TextView tvlasttracker;
			TextView tvlastvalue;
			TextView tvcount;
			TextView tvunit;
		}
	}

}
