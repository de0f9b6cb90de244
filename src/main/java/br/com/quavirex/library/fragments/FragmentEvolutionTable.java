/*
 * Shows a list of recorded tracker values for one tracker type, or a per-type summary when the
 * type is Tracker_Resume. onCreateView reads the type from the arguments and colours the header.
 * If a list is already loaded it reattaches it; otherwise updatelistview restarts a loader whose
 * background thread fills trackerList or reportList and builds the adaptor, which onLoadFinished
 * then attaches to the ListView. Tapping a row opens an edit screen. Ticking row checkboxes starts
 * a contextual action mode whose Delete action removes every checked tracker. setRetainInstance
 * keeps the lists and adaptor across configuration changes, and the loader thread and the UI
 * thread share these fields.
 */
package br.com.quavirex.library.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.quavirex.library.R;
import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.quavirex.library.classes.BMI;
import br.com.quavirex.library.classes.Label;
import br.com.quavirex.library.classes.Tracker;
import br.com.quavirex.library.classes.TrackerListArray;
import br.com.quavirex.library.classes.TrackerReport;
import br.com.quavirex.library.classes.User;
import br.com.quavirex.library.classesDB.BancoLocal;
import br.com.zenlalor.edutils.Log;
import br.com.zenlalor.edutils.Util;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

/**
 * The lint suppression covers the non-static inner dialog fragments below, which take constructor
 * arguments, a pattern the ValidFragment check flags.
 */
@SuppressLint("ValidFragment")
public class FragmentEvolutionTable extends BaseFragment implements
		View.OnClickListener, MenuItem.OnMenuItemClickListener,
		LoaderManager.LoaderCallbacks<Void>, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Decides what loads and how the header looks. Tracker_Resume loads reportList into a
	 * ReportTrackerAdaptor; any other type loads trackerList into a TrackListAdaptor. It starts
	 * undefined, is set from the arguments on first view creation, and is overwritten by
	 * updateview(int).
	 */
	private int tracker_type = Tracker.Tracker_NotDefined;

	/**
	 * Item ids matched in onMenuItemClick. Both act on Selectedtracker.
	 */
	private static final int Menu_Item_Edit = -1;
	private static final int Menu_Item_Delete = -2;

	private TextView tvempty;
	/**
	 * Read by onMenuItemClick and getitems, which dereference it (getitems reads _config), so it
	 * must be set before either runs.
	 */
	private Tracker Selectedtracker;
	private ProgressBar progress;
	private TextView tvtrackertype;
	private View lineview;

	/**
	 * Filled by the loader for non-Resume types and kept across view recreation. onCreateView
	 * reuses it when it is non-null instead of reloading, and onCheckedChanged and
	 * checkofftrackers index into it by row position.
	 */
	private TrackerListArray trackerList;
	/**
	 * The Resume-mode counterpart of trackerList, filled by the loader from
	 * Tracker.TrackerRepostList.
	 */
	private ArrayList<TrackerReport> reportList;
	/**
	 * CAB and mMode live together: onCheckedChanged creates both when mMode is null, and
	 * onDestroyActionMode sets both back to null.
	 */
	private ContextualActionBar CAB;
	private ActionMode mMode;

	/**
	 * Set true when the Delete action is clicked and reset to false at the end of
	 * checkofftrackers. onDestroyActionMode clears the checked flags only while it is false.
	 */
	private boolean cabdelete = false;

	/**
	 * Each instance keeps its own. onCreateView reuses an existing adaptor instead of building a
	 * new one.
	 */
	BaseAdapter adaptor;
	/**
	 * Holds the ListView of the current view. onCreateView also uses it being non-null as the sign
	 * that a view was built before.
	 */
	ListView lv;
	/**
	 * Position in the TrackListAdaptor that onDeleteItemMenuClick uses when it is given a null
	 * tracker, both for the dialog title and for the day to delete.
	 */
	int selectedIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(getActivity(), "FragmentEvolutionTable", "ID="
				+ String.valueOf(BaseID) + " onCreateView()");
		// Inflating with a null parent drops the root layout parameters from the XML, which is why
		// MATCH_PARENT is set explicitly further down.
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_evolution_table, null);
		Bundle args = getArguments();
		// Without arguments no views are looked up, nothing is loaded, and the bare inflated
		// layout is returned.
		if (args == null) {
			Log.d(getActivity(), "FragmentEvolutionTable", "ID="
					+ String.valueOf(BaseID) + " onCreateView() no argments");
		} else {
			// The type is taken from the arguments only on the first view (lv null) or while still
			// undefined. Example: the arguments say Body and updateview(Fitness) is called; on
			// rotation the retained fragment has lv non-null and type Fitness, so Fitness is kept.
			if ((lv == null) || (tracker_type == Tracker.Tracker_NotDefined)) {
				if (args.containsKey("tracker_type")) {
					tracker_type = args.getInt("tracker_type");
				} else {
					tracker_type = Tracker.Tracker_Health;
				}
			}
			// A retained fragment gets a fresh view on each recreation, so every view reference is
			// looked up again here.
			lv = (ListView) rootView.findViewById(android.R.id.list);

			progress = (ProgressBar) rootView.findViewById(R.id.progress);
			tvempty = (TextView) rootView.findViewById(android.R.id.empty);
			tvempty.setVisibility(View.INVISIBLE);
			tvtrackertype = (TextView) rootView
					.findViewById(R.id.evolution_tvtrackertype);
			lineview = rootView.findViewById(R.id.lineview);
			lv.setOnItemClickListener(this);
			rootView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Header colour and caption by type: Resume and All use novo_azul, Body novo_verde,
			// Health novo_laranja, Fitness novo_vermelho. Any other value leaves the layout
			// defaults. updateview(int) repeats this mapping.
			switch (tracker_type) {
			case Tracker.Tracker_Resume:
				lineview.setBackgroundColor(getResources().getColor(
						R.color.novo_azul));
				tvtrackertype.setTextColor(getResources().getColor(
						R.color.novo_azul));
				tvtrackertype.setText(getString(R.string.resume));
				break;
			case Tracker.Tracker_All:
				lineview.setBackgroundColor(getResources().getColor(
						R.color.novo_azul));
				tvtrackertype.setTextColor(getResources().getColor(
						R.color.novo_azul));
				tvtrackertype.setText(getString(R.string.All_records));
				break;
			case Tracker.Tracker_Body:
				lineview.setBackgroundColor(getResources().getColor(
						R.color.novo_verde));
				tvtrackertype.setTextColor(getResources().getColor(
						R.color.novo_verde));
				tvtrackertype.setText(getString(R.string.Body));
				break;
			case Tracker.Tracker_Health:
				lineview.setBackgroundColor(getResources().getColor(
						R.color.novo_laranja));
				tvtrackertype.setTextColor(getResources().getColor(
						R.color.novo_laranja));
				tvtrackertype.setText(getString(R.string.Health));
				break;
			case Tracker.Tracker_Fitness:
				lineview.setBackgroundColor(getResources().getColor(
						R.color.novo_vermelho));
				tvtrackertype.setTextColor(getResources().getColor(
						R.color.novo_vermelho));
				tvtrackertype.setText(getString(R.string.Fitness));
				break;
			}
			// When the data survived a configuration change, the existing or a new adaptor is
			// attached straight away without touching the database. Only when the list is null
			// does updatelistview start a load.
			if (tracker_type == Tracker.Tracker_Resume) {
				if (reportList != null) {
					if ((adaptor == null) && (tracker_type == Tracker.Tracker_Resume))
						adaptor = new ReportTrackerAdaptor(getActivity(),
								reportList);
					lv.setAdapter(adaptor);
					// The empty view is set only for a zero count. Passing null otherwise detaches
					// any empty view set earlier, so the list stays shown.
					lv.setEmptyView((adaptor.getCount() == 0) ? tvempty : null);
					progress.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				} else {
					updatelistview();
				}
			} else {
				if (trackerList != null) {
					if (adaptor == null)
						adaptor = new TrackListAdaptor(getActivity(),
								trackerList, tracker_type);
					lv.setAdapter(adaptor);
					lv.setEmptyView((adaptor.getCount() == 0) ? tvempty : null);
					progress.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				} else {
					updatelistview();
				}
			}
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the subtitle follows whichever user getLastUser_id returns at
		// that moment.
		setTitle(getString(R.string.app_name));
		setSubTitle(User.get_name(getLastUser_id()));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when BancoLocal reports a change, so returning to this screen without edits
		// keeps the loaded list.
		updateview();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeping the instance across configuration changes is what lets onCreateView find
		// trackerList, reportList and adaptor still set.
		setRetainInstance(true);
	}

	private void updatelistview() {
		Log.d(getActivity(), "FragmentEvolutionTable", "ID="
				+ String.valueOf(BaseID) + " updatelistview("
				+ String.valueOf(tracker_type) + ")");
		// restartLoader, unlike initLoader, always calls onCreateLoader again. Each call therefore
		// hides the list, shows the progress bar and runs a fresh background load under the id
		// BaseID.
		getLoaderManager().restartLoader(BaseID, null, this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Any id other than the two constants is ignored, but the click is still reported as
		// handled.
		switch (item.getItemId()) {
		case Menu_Item_Edit:
			onEditItemMenuClick(this, Selectedtracker);
			break;
		case Menu_Item_Delete:
			onDeleteItemMenuClick(this, Selectedtracker);
			break;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row type matches the adaptor chosen for tracker_type: Tracker rows in
		// TrackListAdaptor, TrackerReport rows in ReportTrackerAdaptor.
		if (tracker_type != Tracker.Tracker_Resume) {
			Bundle args = new Bundle();
			Tracker tracker = (Tracker) parent.getItemAtPosition(position);
			args.putBoolean("Edit", true);
			args.putInt("IDTracker", tracker._id);
			FragmentStoreValue fragStoreValue = new FragmentStoreValue();
			fragStoreValue.setArguments(args);
			// The refresh callback is handed on to the edit screen, and addToBackStack lets Back
			// return to this list.
			fragStoreValue.onRequestKillFragmentandActivityRefresh = onRequestKillFragmentandActivityRefresh;

			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragcontent_container, fragStoreValue,
							"fragstoreValue").addToBackStack(null).commit();
		} else {
			TrackerReport report = (TrackerReport) parent
					.getItemAtPosition(position);
			Bundle args = new Bundle();
			args.putString("Type", report._type);
			BaseFragment fragment;
			// Summary rows of type W or BF open the weight and body-fat screen; every other type
			// opens FragmentStoreValue. Only the Type argument is passed, with no Edit flag or
			// tracker id.
			if (TextUtils.equals(report._type, "W")
					|| TextUtils.equals(report._type, "BF")) {
				fragment = new FragmentStoreWeightandBodyFat();
			} else {
				fragment = new FragmentStoreValue();
			}
			fragment.setArguments(args);
			fragment.onRequestKillFragmentandActivityRefresh = onRequestKillFragmentandActivityRefresh;
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragcontent_container, fragment,
							"fragstoreValue").addToBackStack(null).commit();
		}
	}

	/**
	 * Static so the dialog fragments can call it for any BaseFragment. It builds the same edit
	 * transaction as a row tap in onItemClick.
	 */
	private static void onEditItemMenuClick(BaseFragment fragment,
			Tracker tracker) {
		Bundle args = new Bundle();
		args.putBoolean("Edit", true);
		args.putInt("IDTracker", tracker._id);
		FragmentStoreValue fragStoreValue = new FragmentStoreValue();
		fragStoreValue.setArguments(args);
		fragStoreValue.onRequestKillFragmentandActivityRefresh = fragment.onRequestKillFragmentandActivityRefresh;
		fragment.getActivity().getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragcontent_container, fragStoreValue,
						"fragstoreValue").addToBackStack(null).commit();
	}

	/**
	 * Asks for confirmation before deleting. With a tracker it deletes that entry; with null it
	 * deletes every entry of the day at selectedIndex.
	 */
	private void onDeleteItemMenuClick(final BaseFragment fragment,
			final Tracker tracker) {
		String MenuName;
		if (tracker == null)
			MenuName = fragment.getString(R.string.all_entries_of_the_day);
		else
			MenuName = tracker._config._title;
		final AlertDialog alert = new AlertDialog.Builder(fragment
				.getActivity()).create();
		// The title names the day: the tracker's, or with a null tracker the day it deletes.
		Tracker day = (tracker == null) ? ((TrackListAdaptor) adaptor)
				.getItem(selectedIndex) : tracker;
		// The title is the medium date followed by the full weekday name ("EEEE").
		alert.setTitle(DateFormat.getMediumDateFormat(fragment.getActivity())
				.format(day._date)
				+ " - "
				+ android.text.format.DateFormat
						.format("EEEE", day._date));
		alert.setMessage(String.format(fragment.getActivity().getString(
				R.string.confirms_exclusion_of), MenuName));
		alert.setButton(fragment.getString(android.R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean changed = false;
						if (tracker == null) {
							// A null tracker acts on the day of the adapter item at selectedIndex;
							// otherwise the tracker passed in is deleted.
							Tracker t = ((TrackListAdaptor) adaptor)
									.getItem(selectedIndex);
							changed = true;
							Tracker.Delete(t._userid, t._type, t._date);
							((TrackListAdaptor) adaptor).remove(t);
						} else {
							Tracker t = tracker;
							// Double.compareTo gives -1 only for a smaller value, so zero and
							// positive values are deleted (0.0 gives 0, 72.5 gives 1). A negative
							// value such as -1.0 is kept, and changed stays false.
							if (t._value.compareTo(0.0d) != -1) {
								changed = true;
								t.Delete();
								((TrackListAdaptor) adaptor).remove(t);
							}
						}
						// The removals only touch the backing list, so this notify is what makes
						// the ListView redraw. The activity refresh callback runs whether or not
						// anything was deleted.
						adaptor.notifyDataSetChanged();
						if (fragment.onRequestActivityRefresh != null)
							fragment.onRequestActivityRefresh.onRequest(null);
						if (changed) {
							// changedValues is only ever raised here, never reset.
							fragment.changedValues = changed;
						}
						alert.dismiss();
					}
				});
		alert.setButton2(fragment.getString(android.R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alert.dismiss();
					}
				});
		alert.show();
	}

	/**
	 * Builds the choices for the edit and delete dialogs. The first entry wraps Selectedtracker
	 * under its config title. ItemMenu.toString supplies the text shown for each row.
	 */
	public ArrayAdapter<ItemMenu> getitems(Fragment fragment,
			boolean showallmenu) {
		ArrayAdapter<ItemMenu> arrayadapter = new ArrayAdapter<ItemMenu>(
				fragment.getActivity(), android.R.layout.simple_list_item_1);
		int menus = 0;
		ItemMenu item;
		item = new ItemMenu(Selectedtracker._config._title, Selectedtracker);
		arrayadapter.add(item);
		if (showallmenu && (menus > 1)) {
			arrayadapter.add(new ItemMenu(
					fragment.getString(R.string.all_entries_day), null));
		}
		arrayadapter
				.setDropDownViewResource(android.R.layout.simple_list_item_1);
		return arrayadapter;
	}

	private void showEditDialog(BaseFragment fragment,
			ArrayAdapter<ItemMenu> adapter) {
		// The dialog keeps the fragment and adapter in fields given to its constructor, and its
		// list rows call the static edit path.
		DialogFragment newFragment = new EditDialogFragment(fragment, adapter);
		newFragment.show(fragment.getFragmentManager(), "dialog");
	}

	private void showDeleteDialog(BaseFragment fragment,
			ArrayAdapter<ItemMenu> adapter) {
		DialogFragment newFragment = new DeleteDialogFragment(fragment,
				adapter);
		newFragment.show(fragment.getFragmentManager(), "dialog");
	}

	public class EditDialogFragment extends DialogFragment {
		private BaseFragment dialogfragment;
		private ArrayAdapter<ItemMenu> dialogadapter;

		public EditDialogFragment(BaseFragment fragment,
				ArrayAdapter<ItemMenu> adapter) {
			dialogfragment = fragment;
			dialogadapter = adapter;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The which index of the click is the row position in dialogadapter, so the chosen
			// ItemMenu's tracker goes to the edit path.
			return new AlertDialog.Builder(getActivity()).setTitle(
					R.string.edit_entry_from).setAdapter(dialogadapter,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							FragmentEvolutionTable.onEditItemMenuClick(
									dialogfragment,
									dialogadapter.getItem(which)._tracker);
						}
					}).create();
		}
	};

	public class DeleteDialogFragment extends DialogFragment {
		private BaseFragment dialogfragment;
		private ArrayAdapter<ItemMenu> dialogadapter;

		public DeleteDialogFragment(BaseFragment fragment,
				ArrayAdapter<ItemMenu> adapter) {
			dialogfragment = fragment;
			dialogadapter = adapter;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity()).setTitle(
					R.string.delete_entry_from).setAdapter(dialogadapter,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A null _tracker in the chosen ItemMenu takes the whole-day branch of
							// onDeleteItemMenuClick.
							onDeleteItemMenuClick(dialogfragment,
									dialogadapter.getItem(which)._tracker);
						}
					}).create();
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void updateview() {
		// The change flag lives in BancoLocal and is cleared right after the reload starts, so the
		// first fragment to resume after a change uses it up.
		if (BancoLocal.isChanged()) {
			updatelistview();
			BancoLocal.setNoChanged();
		}
	}

	/**
	 * Switches this fragment to another type on an existing view, recolours the header the same
	 * way onCreateView does, and always reloads. lineview and tvtrackertype must already be looked
	 * up, so this needs a created view.
	 */
	public void updateview(int _tracker_type) {
		tracker_type = _tracker_type;
		switch (tracker_type) {
		case Tracker.Tracker_Resume:
			lineview.setBackgroundColor(getResources().getColor(
					R.color.novo_azul));
			tvtrackertype
					.setTextColor(getResources().getColor(R.color.novo_azul));
			tvtrackertype.setText(getString(R.string.resume));
			break;
		case Tracker.Tracker_All:
			lineview.setBackgroundColor(getResources().getColor(
					R.color.novo_azul));
			tvtrackertype
					.setTextColor(getResources().getColor(R.color.novo_azul));
			tvtrackertype.setText(getString(R.string.All_records));
			break;
		case Tracker.Tracker_Body:
			lineview.setBackgroundColor(getResources().getColor(
					R.color.novo_verde));
			tvtrackertype
					.setTextColor(getResources().getColor(R.color.novo_verde));
			tvtrackertype.setText(getString(R.string.Body));
			break;
		case Tracker.Tracker_Health:
			lineview.setBackgroundColor(getResources().getColor(
					R.color.novo_laranja));
			tvtrackertype
					.setTextColor(getResources().getColor(R.color.novo_laranja));
			tvtrackertype.setText(getString(R.string.Health));
			break;
		case Tracker.Tracker_Fitness:
			lineview.setBackgroundColor(getResources().getColor(
					R.color.novo_vermelho));
			tvtrackertype
					.setTextColor(getResources().getColor(R.color.novo_vermelho));
			tvtrackertype.setText(getString(R.string.Fitness));
			break;
		}
		updatelistview();
	}

	/**
	 * Inner (non-static) class, because it uses getLastUser_id, getString and the fragment itself
	 * as checkbox listener. tuser is read once, so a changed height or unit shows only in a new
	 * adaptor, which each loader run builds.
	 */
	class TrackListAdaptor extends BaseAdapter {
		private Context tcontext;
		private TrackerListArray tlista = null;
		private int ttracker_type;
		private User tuser;

		public TrackListAdaptor(Context context, TrackerListArray lista,
				int tracker_type) {
			tcontext = context;
			tlista = lista;
			ttracker_type = tracker_type;
			tuser = User.Instanciar(getLastUser_id());
		}

		/**
		 * Removes only from the backing list. Both callers follow it with notifyDataSetChanged.
		 */
		public void remove(Tracker tracker) {
			tlista.remove(tracker);
		}

		@Override
		public int getCount() {
			return tlista.size();
		}

		@Override
		public Tracker getItem(int position) {
			return tlista.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Captured from the first row's title so every later row can reset its colours. tvchange
		 * may have been tinted azul or vermelho by an earlier binding.
		 */
		private ColorStateList defaultColorStateList;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Layout choice: a W entry uses track_simple_item_list only when the user height is
			// above zero and a BF entry of the same date is in the list; every other row uses
			// track_simple2_item_list. The null checks below cover views the chosen layout may not
			// have.
			Tracker tracker = tlista.get(position);
			Tracker tracber_bodypartperc = null;
			LayoutInflater vi = (LayoutInflater) tcontext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v;
			if (TextUtils.equals(tracker._type, "W")) {
				tracber_bodypartperc = tlista.returnTrackbyType(
						"BF", tracker._date);
				if ((tuser._height > 0) && (tracber_bodypartperc != null)) {
					v = vi.inflate(R.layout.track_simple_item_list, null);
				} else {
					v = vi.inflate(R.layout.track_simple2_item_list, null);
				}
			} else {
				v = vi.inflate(R.layout.track_simple2_item_list, null);
			}
			// the row view is always freshly inflated, so a new holder is always built
			Viewholder holder = null;

			if (holder == null) {
				Log.d(tcontext, "FragmentEvolutionTable", "ID="
						+ String.valueOf(BaseID)
						+ " Create viewholder("
						+ String.valueOf(position)
						+ ")..."
						+ String.valueOf(ttracker_type));
				holder = new Viewholder();
				holder.tvshortday = (TextView) v
						.findViewById(R.id.tracksimpleitem_tvshortday);
				holder.tvvalue = (TextView) v
						.findViewById(R.id.tracksimpleitem_tvvalue);
				holder.tvunit = (TextView) v
						.findViewById(R.id.tracksimpleitem_tvunit);
				holder.tvtitle = (TextView) v
						.findViewById(R.id.tracksimpleitem_tvtitle);
				holder.tvdetail1 = (TextView) v
						.findViewById(R.id.tracksimpleitem_tvdetail1);
				holder.tvdetail2 = (TextView) v
						.findViewById(R.id.tracksimpleitem_tvdetail2);
				holder.tvlabel = (TextView) v
						.findViewById(R.id.tracksimpleitem_tvlabel);
				holder.tvlabelsecond = (TextView) v
						.findViewById(R.id.tracksimpleitem_tvlabelsecond);
				holder.tvchange = (TextView) v
						.findViewById(R.id.tracksimpleitem_tvchange);

				if (defaultColorStateList == null)
					defaultColorStateList = holder.tvtitle.getTextColors();
				holder.checkbox = (CheckBox) v
						.findViewById(R.id.tracksimpleitem_checkbox);
				// The tag lets onCheckedChanged find the row. The listener is set after
				// setChecked below, so drawing a checked row again doesn't count it again.
				holder.checkbox.setTag(position);
				holder.position = position;
			}
			// The colours are reset before binding so that a row with no change, or with a zero
			// change, shows in the default colour.
			holder.tvshortday.setTextColor(defaultColorStateList);
			holder.tvvalue.setTextColor(defaultColorStateList);
			holder.tvunit.setTextColor(defaultColorStateList);
			holder.tvtitle.setTextColor(defaultColorStateList);
			holder.tvchange.setTextColor(defaultColorStateList);
			holder.tvlabel.setTextColor(defaultColorStateList);
			if (holder.tvdetail1 != null)
				holder.tvdetail1.setTextColor(defaultColorStateList);
			if (holder.tvdetail2 != null)
				holder.tvdetail2.setTextColor(defaultColorStateList);
			if (holder.tvlabelsecond != null)
				holder.tvlabelsecond.setTextColor(defaultColorStateList);

			holder.tvshortday.setText(DateFormat.getMediumDateFormat(tcontext)
					.format(tracker._date)
					+ " - "
					+ android.text.format.DateFormat
							.format("EEEE", tracker._date));
			// The value is formatted with the tracker config's decimal digits, and the unit gets a
			// leading space because it sits right after the value.
			holder.tvvalue.setText(Util.DoubleToString2(tracker._value,
					tracker._config._decimaldigits));
			holder.tvunit.setText(" " + tracker._config._unit);
			holder.tvtitle.setText(tracker._config._title);

			if (holder.tvlabelsecond != null)
				holder.tvlabelsecond.setVisibility(View.INVISIBLE);

			if (TextUtils
					.equals(tracker._type, "W")) {
				// BMI needs a height, so it is shown only for a height above zero, computed from
				// the weight, the height and the user's unit.
				if (tuser._height > 0) {
					if (holder.tvlabelsecond != null)
						holder.tvlabelsecond.setVisibility(View.VISIBLE);
					double bmi = Tracker.CalculateBMI(tracker._value,
							tuser._height, tuser._userunit);
					if (holder.tvlabelsecond != null)
						holder.tvlabelsecond.setText(getString(R.string.LabelBMI) + " "
								+ Util.DoubleToString(bmi, 2) + " ("
								+ BMI.Classification(bmi, tcontext) + ")");
				}

				// Fat weight comes from the W value and the same-day BF percentage. Lean mass is
				// shown as the weight minus that fat weight; for example, weight 80 with a fat
				// weight of 16 shows 64, each in the tracker's unit.
				if (tracber_bodypartperc != null) {
					if (holder.tvdetail1 != null) {
						holder.tvdetail1.setVisibility(View.VISIBLE);
						double bodyfatweight = Tracker.CalculateBodyFatWeight(
								tracker._value, tracber_bodypartperc._value);
						holder.tvdetail1.setText(getString(
								R.string.Label_bodyfat_weight)
								+ " "
								+ Util.DoubleToString(bodyfatweight, 2)
								+ " " + tracker._config._unit);
						holder.tvdetail2.setVisibility(View.VISIBLE);
						holder.tvdetail2.setText(getString(
								R.string.Label_lean_body_mass)
								+ " "
								+ Util.DoubleToString(
										tracker._value - bodyfatweight, 2)
								+ " " + tracker._config._unit);
					}
				} else if (holder.tvdetail1 != null) {
					holder.tvdetail1.setVisibility(View.INVISIBLE);
					holder.tvdetail2.setVisibility(View.INVISIBLE);
				}
			}
			// The label line is hidden, not removed, so row heights stay the same whether or not a
			// label exists.
			Label label = tracker.getLabel();
			if (label == null) {
				holder.tvlabel.setVisibility(View.INVISIBLE);
			} else {
				holder.tvlabel.setVisibility(View.VISIBLE);
				holder.tvlabel.setText(label._description);
			}
			holder.checkbox.setChecked(tracker._checked);
			holder.checkbox.setOnCheckedChangeListener(FragmentEvolutionTable.this);
			// Change against the base tracker from getBaseTracker. 72.0 against 73.5 shows "-1.5"
			// in azul; 74.0 against 73.5 shows "+0.5" in vermelho; equal values show "0" with no
			// sign in the default colour. Without a base the field is hidden.
			Tracker basetracker = tlista.getBaseTracker(tracker);
			if (basetracker == null) {
				holder.tvchange.setText(Util.DoubleToString2((double) 0,
						tracker._config._decimaldigits));
				holder.tvchange.setVisibility(View.INVISIBLE);
			} else {
				holder.tvchange.setVisibility(View.VISIBLE);
				Double difvalue = tracker._value - basetracker._value;
				holder.tvchange.setText(Util.DoubleToString2(difvalue,
						tracker._config._decimaldigits)
						+ " " + tracker._config._unit);
				if (difvalue < 0) {
					holder.tvchange.setTextColor(tcontext.getResources()
							.getColor(R.color.azul));
				} else if (difvalue > 0) {
					holder.tvchange.setText("+"
							+ Util.DoubleToString2(difvalue,
									tracker._config._decimaldigits) + " "
							+ tracker._config._unit);
					holder.tvchange.setTextColor(tcontext.getResources()
							.getColor(R.color.vermelho));
				}

			}
			return v;
		}

		private class Viewholder {
			TextView tvshortday;
			TextView tvvalue;
			TextView tvunit;
			TextView tvtitle;
			TextView tvdetail1;
			TextView tvdetail2;
			CheckBox checkbox;
			TextView tvlabel;
			TextView tvlabelsecond;
			TextView tvchange;
			int position;
		}
	}

	private class ReportTrackerAdaptor extends BaseAdapter {

		private Context tcontext;
		private ArrayList<TrackerReport> tlista = null;

		public ReportTrackerAdaptor(Context context,
				ArrayList<TrackerReport> lista) {
			tcontext = context;
			tlista = lista;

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Unlike TrackListAdaptor, this adaptor reuses convertView and keeps its holder in the
			// view tag, so one holder can serve several positions over time.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) tcontext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.report_item_list, null);
			}
			Viewholder holder = (Viewholder) v.getTag();
			if (holder == null) {
				Log.d(tcontext, "ReportTrackerAdaptor", "Create viewholder");
				holder = new Viewholder();
				holder.tvtitle = (TextView) v
						.findViewById(R.id.reportitem_tvtitle);
				holder.tvlasttracker = (TextView) v
						.findViewById(R.id.reportitem_tvlasttracker);
				holder.tvlastvalue = (TextView) v
						.findViewById(R.id.reportitem_tvvalue);
				holder.tvcount = (TextView) v
						.findViewById(R.id.reportitem_tvcount);
				holder.tvunit = (TextView) v
						.findViewById(R.id.reportitem_tvunit);
				v.setTag(holder);
			}
			// The position is rewritten on every bind. The async task compares it with the
			// position it was started for.
			holder.position = position;

			// The item is fetched off the UI thread and the views are filled in onPostExecute on
			// the UI thread. If the view was rebound meanwhile (started for row 3, now showing row
			// 10), holder.position no longer matches and the stale result is dropped.
			new AsyncTask<Viewholder, Void, TrackerReport>() {
				private Viewholder holder;

				@Override
				protected TrackerReport doInBackground(Viewholder... params) {
					holder = params[0];
					return tlista.get(holder.position);
				}

				@Override
				protected void onPostExecute(TrackerReport report) {
					super.onPostExecute(report);
					if (holder.position == position) {
						holder.tvtitle.setText(report._config._title);
						// Singular wording only for exactly one; zero and two or more use the
						// plural.
						if (report._count == 1)
							holder.tvcount.setText(String.valueOf(report._count)
									+ " " + getString(R.string.record));
						else
							holder.tvcount.setText(String.valueOf(report._count)
									+ " " + getString(R.string.records));

						holder.tvunit.setText(" "
								+ report._lasttracker._config._unit);
						holder.tvlastvalue.setText(Util.DoubleToString2(
								report._lasttracker._value,
								report._config._decimaldigits));
						holder.tvlasttracker.setText(DateFormat
								.getMediumDateFormat(tcontext).format(
										report._lasttracker._date)
								+ " - "
								+ android.text.format.DateFormat.format(
										"EEEE", report._lasttracker._date));
					}
				}
			}.execute(holder);
			return v;
		}

		private class Viewholder {
			TextView tvtitle;
			TextView tvlasttracker;
			TextView tvlastvalue;
			TextView tvcount;
			TextView tvunit;
			int position;
		}
	}

	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		Log.d(getActivity(), "FragmentEvolutionTable", "onCreateLoader...Start");
		// The list and empty view are hidden and the progress bar shown until onLoadFinished
		// reverses this.
		tvempty.setVisibility(View.INVISIBLE);
		lv.setEmptyView(null);
		lv.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		// The anonymous loader is non-static and writes the fragment's list and adaptor fields
		// directly instead of returning them, so the result type is Void.
		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
			@Override
			public Void loadInBackground() {
				Log.d(getActivity(), "FragmentEvolutionTable", "ID="
						+ String.valueOf(BaseID) + " loadInBackground...Start");
				// Every failure step returns null, just like success. onLoadFinished cannot tell
				// them apart and shows whatever adapter the adaptor field holds.
				Context context = null;
				try {
					context = getActivity();
					Log.d(getActivity(), "FragmentEvolutionTable", "ID="
							+ String.valueOf(BaseID) + "Context "
							+ ((context == null) ? "Null" : "OK"));
				} catch (Exception e) {
					Log.e(getActivity(), "FragmentEvolutionTable", "ID="
							+ String.valueOf(BaseID)
							+ "Erro ao pegar o context...");
					e.printStackTrace();
					return null;
				}
				int lastuserid;
				try {
					lastuserid = getLastUser_id();
					Log.d(getActivity(), "FragmentEvolutionTable", "ID="
							+ String.valueOf(BaseID) + "LastUserid Ok...");
				} catch (Exception e) {
					Log.e(getActivity(), "FragmentEvolutionTable", "ID="
							+ String.valueOf(BaseID)
							+ "Erro ao pegar LastUserid...");
					e.printStackTrace();
					return null;
				}
				int userunit;
				try {
					userunit = User.get_userunit(lastuserid);
					Log.d(getActivity(), "FragmentEvolutionTable", "ID="
							+ String.valueOf(BaseID) + "UserUnit Ok...");
				} catch (Exception e) {
					Log.e(getActivity(), "FragmentEvolutionTable", "ID="
							+ String.valueOf(BaseID)
							+ "Erro ao pegar UserUnit...");
					e.printStackTrace();
					return null;
				}
				// The list fields are assigned on the loader thread. The UI thread reads them in
				// onLoadFinished and later in onCreateView.
				try {
					if (tracker_type == Tracker.Tracker_Resume)
						reportList = Tracker.TrackerRepostList(lastuserid,
								userunit);
					else
						trackerList = Tracker.TrackerList(lastuserid, userunit,
								tracker_type);
					Log.d(getActivity(), "FragmentEvolutionTable", "ID="
							+ String.valueOf(BaseID)
							+ "TrackerListArray Ok...");
				} catch (Exception e) {
					Log.e(getActivity(), "FragmentEvolutionTable", "ID="
							+ String.valueOf(BaseID)
							+ "Erro ao pegar TrackerListArray...");
					e.printStackTrace();
					return null;
				}
				// A new adaptor is built for every load. The ListView keeps showing the old one
				// until onLoadFinished sets this one.
				try {
					if (tracker_type == Tracker.Tracker_Resume)
						adaptor = new ReportTrackerAdaptor(context, reportList);
					else
						adaptor = new TrackListAdaptor(context,
								trackerList,tracker_type);
					Log.d(getActivity(), "FragmentEvolutionTable", "ID="
							+ String.valueOf(BaseID) + "adaptor Ok...");
				} catch (Exception e) {
					Log.e(getActivity(), "FragmentEvolutionTable", "ID="
							+ String.valueOf(BaseID)
							+ "Erro ao criar o adaptor...");
					e.printStackTrace();
					return null;
				}
				Log.d(getActivity(), "FragmentEvolutionTable", "ID="
						+ String.valueOf(BaseID)
						+ " loadInBackground...Finished");
				return null;
			}
		};
		// An AsyncTaskLoader does not start by itself when onStartLoading is not overridden, so
		// forceLoad is what runs loadInBackground.
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Void> loader, Void result) {
		Log.d(getActivity(), "FragmentEvolutionTable", "ID="
				+ String.valueOf(BaseID) + " Loader finished...");
		// Runs on the UI thread after loadInBackground returns. The empty-view choice is made from
		// the new adaptor's count before it is attached.
		lv.setEmptyView((adaptor.getCount() == 0) ? tvempty : null);
		progress.setVisibility(View.GONE);
		lv.setAdapter(adaptor);
		lv.setVisibility(View.VISIBLE);
		Log.d(getActivity(), "FragmentEvolutionTable",
				"ID=" + String.valueOf(BaseID) + "visible : "
						+ (isVisible() ? "YES" : "NO"));
		Log.d(getActivity(), "FragmentEvolutionTable", "ID="
				+ String.valueOf(BaseID) + " Loader finished...Oks");
	}

	@Override
	public void onLoaderReset(Loader<Void> loader) {
		// Nothing to release, because the data lives in the fragment fields and not in the loader.
		return;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		trackerList
				.get(Integer.valueOf(buttonView.getTag().toString()))._checked = isChecked;
		if (mMode == null) {
			CAB = new ContextualActionBar();
			mMode = getSherlockActivity().startActionMode(CAB);
		}
		if (isChecked)
			CAB.incCountSelected();
		else
			CAB.decCountSelected();
	}

	/**
	 * countselected counts the ticked rows. Reaching zero finishes the mode, and finishing it
	 * triggers onDestroyActionMode.
	 */
	private class ContextualActionBar implements ActionMode.Callback {
		private int countselected;

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing both references lets the next tick start a new mode with a count of zero.
			mMode = null;
			CAB = null;
			if (!cabdelete) {
				for (Tracker tracker : trackerList)
					tracker._checked = false;
				adaptor.notifyDataSetChanged();
			}
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// A single Delete item with id 1, which is why onActionItemClicked does not check the
			// item id.
			menu.add(0, 1, 0, getString(R.string.delete)).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
			// Plural only above one, so 1 gives "1 record" and 2 gives "2 records".
			mode.setTitle(String.valueOf(countselected)
					+ " "
					+ ((countselected > 1) ? getString(R.string.records)
							: getString(R.string.record)));
			return true;

		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			// Returning false tells the action mode that the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// cabdelete is raised before the delete and cleared at its end, and mMode.finish then
			// ends the mode.
			cabdelete = true;
			checkofftrackers();
			mMode.finish();
			return true;
		}

		public final void incCountSelected() { /* Increase the selected item count */
			countselected++;
			updateTitle();
		}

		public void decCountSelected() {/* Decrease the selected item count */
			// Unticking the last row (1 to 0) ends the mode instead of showing "0 record".
			countselected--;
			if (countselected <= 0)
				mMode.finish();
			else
				updateTitle();
		}

		private void updateTitle() {
			mMode.setTitle(String.valueOf(countselected)
					+ " "
					+ ((countselected > 1) ? getString(R.string.records)
							: getString(R.string.record)));
		}
	}

	private void checkofftrackers() {
		// Walking backwards from the end keeps the unvisited indices valid while items are
		// removed. With size 3 it visits 2, 1, then 0.
		for (int ii = trackerList.size(); ii > 0; ii--) {
			Tracker tracker = trackerList.get(ii - 1);
			if (tracker._checked) {
				((TrackListAdaptor) adaptor).remove(tracker);
				tracker.Delete();
			}
		}
		adaptor.notifyDataSetChanged();
		if (onRequestActivityRefresh != null)
			onRequestActivityRefresh.onRequest(null);
		// Reset so that a later ending of the mode clears the checked flags again.
		cabdelete = false;
	}

	/**
	 * Pairs a display name with its tracker. toString returns the name for the ArrayAdapter rows,
	 * and a null tracker marks the whole-day choice.
	 */
	private class ItemMenu {
		public Tracker _tracker;
		public String _nome;

		public ItemMenu(String nome, Tracker tracker) {
			_nome = nome;
			_tracker = tracker;
		}

		@Override
		public String toString() {
			return _nome;
		}
	}

}
