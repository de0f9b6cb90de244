/*
 * Records one blood pressure reading, made of systolic, diastolic and pulse values, each picked
 * from its own number gallery, plus a date and an optional label. onCreateView fills each of the
 * three included slider panels from its tracker config and preselects the last stored value, or
 * the config default when nothing is stored. Save reads the three selections and stores each one
 * with Tracker.trackValue under the same date and label. It then fires an analytics event, asks
 * for a refresh and goes back; Cancel does the same without storing anything. The instance is
 * retained, so the chosen date and label survive recreation of the view. Choosing the spinner
 * entry with id -2 opens a dialog for creating a new label.
 */
package br.com.quavirex.library.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quavirex.library.R;
import br.com.quavirex.library.adaptors.NumberItemsAdapter;
import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.quavirex.library.classes.Label;
import br.com.quavirex.library.classes.NumberItem;
import br.com.quavirex.library.classes.Tracker;
import br.com.quavirex.library.classes.TrackerConfig;
import br.com.quavirex.library.classes.User;
import br.com.zenlalor.edutils.Log;
import br.com.zenlalor.edutils.Util;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentStoreBloodPressure extends BaseFragment implements View.OnClickListener,AdapterView.OnItemSelectedListener{
	private int user_userunit;
	private int user_id;
	/**
	 * Kept in a field so the date listener can dismiss the dialog it belongs to.
	 */
	private DatePickerDialog datedialog;
	/**
	 * The date the reading is saved under; only its year, month and day are used when saving.
	 */
	private Calendar dtchanged;
	private Calendar dtoriginal;
	private Button btdate;
	/**
	 * null means no label. It holds whatever the spinner last selected, including the -2 entry
	 * while the new-label dialog is open.
	 */
	private Label selectedlabel;
	private Spinner splabels;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_storebloodpressure_layout, null);
		user_id = getLastUser_id();
		// The user's unit is passed to every config lookup, so ranges, units and titles match that
		// setting.
		user_userunit = User.get_userunit(getLastUser_id());

		btdate = (Button) view.findViewById(R.id.storebloopressure_btdate);
		btdate.setOnClickListener(this);
		btdate.setText(DateFormat.getMediumDateFormat(getActivity()).format(Calendar.getInstance().getTime()));

		selectedlabel = null;
		splabels = (Spinner) view.findViewById(R.id.storebloopressure_splabeltrack);
		splabels.setAdapter(Label.spinneradapter(getActivity()));
		splabels.setOnItemSelectedListener(this);

		// Retained: a date picked before a rotation is kept, not reset to today.
		if (dtchanged == null) setCurrentDateOnView();
		else btdate.setText(DateFormat.getMediumDateFormat(getActivity()).format(dtchanged.getTime()));
		View incview = null;
		incview = view.findViewById(R.id.storebloopressure_inc_sys);
		// Each include reuses the same ruleslider ids, so updateincview finds the right title and
		// gallery by searching within that include only.
		updateincview(incview, TrackerConfig.get_trackerconfig(getActivity(), "HEALTH_BP_SYS",user_userunit));
		incview = view.findViewById(R.id.storebloopressure_inc_dia);
		updateincview(incview, TrackerConfig.get_trackerconfig(getActivity(), "HEALTH_BP_DIA",user_userunit));
		incview = view.findViewById(R.id.storebloopressure_inc_pulse);
		updateincview(incview, TrackerConfig.get_trackerconfig(getActivity(), "HEALTH_BP_PULSE_R",user_userunit));
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
		setTitle(getString(R.string.blood_pressure));
		setSubTitle(User.get_name(getLastUser_id()));
	}
	void updateincview(View incview, TrackerConfig trackerConfig){
		TextView sliderTitle = (TextView) incview.findViewById(R.id.ruleslider_tvTitle);
		sliderTitle.setText(trackerConfig._title);
		Gallery numbersgallery = (Gallery) incview.findViewById(R.id.ruleslider_gallery);
		// The gallery lists the config's values from the minimum to the maximum in steps of the
		// step value, shown with the config's decimal digits.
		numbersgallery.setAdapter(new NumberItemsAdapter(getActivity(), trackerConfig._range_minvalue, trackerConfig._range_maxvalue, trackerConfig._range_stepbyvalue, trackerConfig._decimaldigits, getResources().getColor(R.color.novo_laranja),getResources().getColor(R.color.preto)));
		
		// The last stored entry of this type for the user decides both the starting position and
		// whether the last-value line is shown.
		Tracker lastTracker = Tracker.lastTracker(user_id, trackerConfig._type,  user_userunit);

		if (lastTracker == null){
			incview.findViewById(R.id.ruleslider_tvLastValue).setVisibility(View.GONE);
			// The gallery index is the value's distance from the range minimum divided by the step,
			// rounded to the nearest whole number; e.g. default 12.5, minimum 0, step 0.5 gives 25.
			double pos = (trackerConfig._range_defaultvalue - trackerConfig._range_minvalue)/trackerConfig._range_stepbyvalue;
			pos = Math.round(1 * pos) / 1;
			numbersgallery.setSelection((int) pos);
		}else{
			incview.findViewById(R.id.ruleslider_tvLastValue).setVisibility(View.VISIBLE);
			// Reads as date, weekday name, formatted value and unit, joined by " - ".
			String lastvalue = DateFormat.getMediumDateFormat(getActivity()).format(lastTracker._date.getTime()) + " - " + DateFormat.format("EEEE", lastTracker._date.getTime()) + " - " +Util.DoubleToString(lastTracker._value, trackerConfig._decimaldigits) + " " +trackerConfig._unit;
			// Same index rule as above, but using the stored value; e.g. a last value of 120 with
			// minimum 50 and step 1 gives index 70.
			double pos = (lastTracker._value - trackerConfig._range_minvalue)/trackerConfig._range_stepbyvalue;
			pos = Math.round(1 * pos) / 1;
			numbersgallery.setSelection((int) pos);
			TextView tvLastValue = (TextView) incview.findViewById(R.id.ruleslider_tvLastValue);
			tvLastValue.setText(lastvalue);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(getActivity(), "FragmentStoreBloodPressure", "onCreate: Bundle=" + (savedInstanceState != null ? "NOT NULL" : "NULL"));
		// Retention keeps dtchanged and selectedlabel across recreation; onCreateView still runs
		// again and rebuilds the views.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try {
			// Failures here are ignored, so the save/cancel menu is inflated even when the
			// menusystem group cannot be hidden.
			menu.setGroupVisible(R.id.menusystem, false);
		} catch (Exception e) {
		}
		inflater.inflate(R.menu.menu_save_cancel, menu);
	}
	private DatePickerDialog.OnDateSetListener btdatedatasetlistener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Starts from now and replaces only year, month and day.
			dtchanged = Calendar.getInstance();
			dtchanged.set(year, monthOfYear, dayOfMonth);
			btdate.setText(DateFormat.getMediumDateFormat(getActivity()).format(dtchanged.getTime()));
			datedialog.dismiss();
		}
	};
	@Override
	public void onClick(View v) {
		if (v == btdate) {
			Calendar dtused = Calendar.getInstance();
			// A copy of the current date seeds the picker, so the dialog opens on the date already
			// chosen.
			dtused.setTime(dtchanged.getTime());
			datedialog = new DatePickerDialog(this.getActivity(),
					btdatedatasetlistener, dtused.get(Calendar.YEAR),
					dtused.get(Calendar.MONTH), dtused.get(Calendar.DAY_OF_MONTH));
			datedialog.show();
		}
	}

	/**
	 * Resets the reading date to the current moment.
	 */
	public void setCurrentDateOnView() {
		dtchanged = Calendar.getInstance();
		dtchanged.setTime(Calendar.getInstance().getTime());
	}
	
	private double getSliderValue(View incview, TrackerConfig trackerConfig) {
		Gallery g = (Gallery) incview.findViewById(R.id.ruleslider_gallery);
		final NumberItem numberItemselected = (NumberItem) g.getSelectedItem();
		// The selected item is the NumberItem at the gallery's current position; its value passes
		// through Util.Round with the config's decimal digits.
		return Util.Round(numberItemselected.value, trackerConfig._decimaldigits);
	}
	private void savevalue(){
		int year = dtchanged.get(Calendar.YEAR);
		int month = dtchanged.get(Calendar.MONTH);
		int day = dtchanged.get(Calendar.DATE);
		Calendar c = Calendar.getInstance();
		// c starts as now, and only its date is replaced, so the stored time is the time of day of
		// the save on the chosen date.
		c.set(year, month, day);
		
		//Store Systolic 
		Double value = getSliderValue(getView().findViewById(R.id.storebloopressure_inc_sys), TrackerConfig.get_trackerconfig(getActivity(), "HEALTH_BP_SYS", user_userunit));
		// All three readings share the same timestamp and label, in the order systolic, diastolic,
		// pulse.
		Tracker.trackValue(user_id, "HEALTH_BP_SYS", c.getTime(),value, selectedlabel);
		//Store Diastolic
		value = getSliderValue(getView().findViewById(R.id.storebloopressure_inc_dia), TrackerConfig.get_trackerconfig(getActivity(), "HEALTH_BP_DIA", user_userunit));
		Tracker.trackValue(user_id, "HEALTH_BP_DIA", c.getTime(),value, selectedlabel);
		//Store pulse
		value = getSliderValue(getView().findViewById(R.id.storebloopressure_inc_pulse), TrackerConfig.get_trackerconfig(getActivity(), "HEALTH_BP_PULSE_R", user_userunit));
		Tracker.trackValue(user_id, "HEALTH_BP_PULSE_R", c.getTime(),value, selectedlabel);
		
		fireTrackerEvent("Save - Blood Pressure");
		// The receiver is notified before goBack, so it is reached while this fragment is still
		// attached.
		if (onRequestKillFragmentandActivityRefresh != null){
			onRequestKillFragmentandActivityRefresh.onRequest(null);
		}
		goBack();
	}
	public void fireTrackerEvent(String label) {
		trackEvent("/Blood Pressure", "Click", label);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_cancel) {
			fireTrackerEvent("Cancel - Blood Pressure");
			if (onRequestKillFragmentandActivityRefresh != null){
				onRequestKillFragmentandActivityRefresh.onRequest(null);
			}
			goBack();
		} else if (itemId == R.id.menu_save) {
			savevalue();
		}
		// Both handled items still fall through to the superclass, and its result is what is
		// returned.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		selectedlabel = (Label) parent.getSelectedItem();
		// The entry with id -2 is the add-label choice, not a real label.
		if (selectedlabel._id == -2) {
			fireTrackerEvent("Blood Pressure - Add Label");
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle(getString(R.string.NewLabel));
			alert.setMessage(getString(R.string.type_label_description));
			final EditText input = new EditText(getActivity());
			alert.setView(input);
			alert.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = input.getText().toString();
					// Empty or whitespace-only names create no label; the spinner goes back to no label.
					if (!TextUtils.isEmpty(value.toString().trim())) {
						// Only when this check returns false is the label created; otherwise the
						// else branch rejects the name.
						if (!Label.TestaDescricao(0, value)) {
							selectedlabel = Label.CreateNewLabel(value);
							ArrayList<String> listastring = new ArrayList<String>();
							ArrayList<Label> lista = Label.List();
							for (Label label : lista) {
								listastring.add(label._description);
							}
							// The spinner position is one more than the new label's index in
							// Label.List(), hence the +1 below.
							int index = listastring.indexOf(selectedlabel._description);
							splabels.setAdapter(Label.spinneradapter(getActivity()));
							splabels.setSelection(index + 1);
							fireTrackerEvent("Blood Pressure - Label Added");
						} else {
							// A rejected name clears the label and resets the spinner adapter; the
							// user then sees a toast asking for another name.
							selectedlabel = null;
							splabels.setAdapter(Label.spinneradapter(getActivity()));
							Toast.makeText(getActivity(), R.string.enter_another_name,Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			alert.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			    // Canceled.
			  }
			});
			// Whatever closes the dialog (cancel, back, a blank name) without a label chosen moves
			// the spinner off the new-label entry, so its -2 placeholder is never saved.
			alert.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (selectedlabel != null && selectedlabel._id == -2) splabels.setSelection(0);
				}
			});
		}

	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
