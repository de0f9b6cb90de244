/*
 * A BMI calculator screen. Height and weight fields feed calculatebmi, which gets the index from
 * Tracker and BMI and shows the value, a colored class band, and the minimum and maximum weights
 * for that height. Key and text listeners limit each field to one dot and two decimals; outside
 * discover mode every edit recalculates. In discover mode, set when the arguments hold
 * "Discoverweight", a Calculate button and goal weight, birth date and sex fields appear, and
 * saveuserdata stores them on the user. The nested units dialog converts the typed values in place
 * through static view fields, which onCreateView must assign before the dialog or calculatebmi
 * runs.
 */
package br.com.quavirex.library.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quavirex.library.R;
import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.quavirex.library.classes.BMI;
import br.com.quavirex.library.classes.Tracker;
import br.com.quavirex.library.classes.UNITS;
import br.com.quavirex.library.classes.User;
import br.com.zenlalor.edutils.Util;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.util.Calendar;

public class FragmentBMICalculator extends BaseFragment implements View.OnClickListener, View.OnKeyListener, TextWatcher, AdapterView.OnItemSelectedListener {

	/**
	 * Birth date being edited. onCreateView sets it to now in discover mode, so Util.calcIdade
	 * gives 0 until the user picks a date; both onClick and saveuserdata read that 0 as "not set".
	 */
	private Calendar dtchanged;
	/**
	 * Id of the user whose profile saveuserdata updates, read once from getLastUser_id in
	 * onCreateView.
	 */
	private int user_id;
	/**
	 * Static so the static units dialog can reach it. Only discover mode assigns it, which is why
	 * the code checks it for null before use.
	 */
	static EditText edgoalweight;
	private Button btcalculate;
	private Button btbirthdate;
	private DatePickerDialog datedialog;

	/**
	 * Called when a date is picked: stores the day in dtchanged, shows it on the button in the
	 * locale's medium date format, and closes the dialog onClick built.
	 */
	private DatePickerDialog.OnDateSetListener btbirthdatedatasetlistener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			dtchanged = Calendar.getInstance();
			dtchanged.set(year, monthOfYear, dayOfMonth);
			btbirthdate.setText(DateFormat.getMediumDateFormat(getActivity()).format(dtchanged.getTime()));
			datedialog.dismiss();	
		}
	};

	/**
	 * Unit system shared with the units dialog. It starts from the stored user setting and is also
	 * the checked position of the dialog's list, so UNITS values double as indexes into
	 * R.array.system_units.
	 */
	static int user_userunit;
	/**
	 * True when the screen helps the user find a goal weight; it switches manual calculation, the
	 * extra fields and the save path on.
	 */
	private boolean discoverweight;
	/**
	 * Set by the alert's button so the alert's dismiss listener, which runs after that click, does
	 * not send the result a second time.
	 */
	private boolean userfinish;
	private Button btsave;
	private Spinner spSex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Only the discover-mode widgets are looked up inside the if. Height, weight, the unit
		// panel and the result views are wired in both modes.
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_bmi_calculator, null);
		user_id = getLastUser_id();
		user_userunit = User.get_userunit(getLastUser_id());

		Bundle bundle = getArguments();
		if (bundle != null) 
			discoverweight = bundle.containsKey("Discoverweight");
		else
			discoverweight = false;

		if (discoverweight) {
			dtchanged = Calendar.getInstance();
			edgoalweight = (EditText)view.findViewById(R.id.bmicalc_edgoalweight);
			edgoalweight.addTextChangedListener(this);
			btbirthdate = (Button) view.findViewById(R.id.bmicalc_btabirthdate);
			btbirthdate.setOnClickListener(this);
			btsave = (Button) view.findViewById(R.id.bmicalc_btsavegoal);
			btsave.setOnClickListener(this);
			spSex = (Spinner) view.findViewById(R.id.bmicalc_spsex);
			spSex.setOnItemSelectedListener(this);
			((LinearLayout) view.findViewById(R.id.bmicalc_lltodiscover)).setVisibility(View.VISIBLE);
			((LinearLayout) view.findViewById(R.id.bmicalc_llbirtgender)).setVisibility(View.VISIBLE);
			btcalculate = (Button) view.findViewById(R.id.bmicalc_btcalculate);
			btcalculate.setOnClickListener(this);
			btcalculate.setVisibility(View.VISIBLE);
		}

		edheight = (EditText)view.findViewById(R.id.bmicalc_edheight);
		edheight.addTextChangedListener(this);
		edweight = (EditText)view.findViewById(R.id.bmicalc_edweight);
		edweight.addTextChangedListener(this);

		LinearLayout lluserunits = (LinearLayout) view.findViewById(R.id.bmicalc_lluser_units);
		lluserunits.setOnClickListener(this);

		// Hints show the same sample person in the active unit system; an unknown unit leaves the
		// hints and unit labels unset.
		switch (user_userunit) {
		case UNITS.METRIC_UNITS:
			edweight.setHint("81.5"); // 180 lb
			edheight.setHint("1.75"); // 5feet 9 polegadas ou 5.75 pés
			if (edgoalweight != null) edgoalweight.setHint("77.5"); // 170 lb
			((TextView)view.findViewById(R.id.user_tvcurrentunit)).setText(getString(R.string.Metric));
			((TextView)view.findViewById(R.id.user_tvunitdetail)).setText(getString(R.string.Metric_detail));
			break;
		case UNITS.IMPERIAL_UNITS:
			edweight.setHint("180"); // 180 lb
			edheight.setHint("5.84");
			if (edgoalweight != null) edgoalweight.setHint("174");
			((TextView)view.findViewById(R.id.user_tvcurrentunit)).setText(getString(R.string.Imperial));
			((TextView)view.findViewById(R.id.user_tvunitdetail)).setText(getString(R.string.Imperial_detail));
			break;
		}

		llbmi = (LinearLayout) view.findViewById(R.id.bmicalc_llbmi);
		// Invisible rather than gone, so the layout keeps its place. calculatebmi shows it, and
		// the units dialog redraws only while it is visible.
		llbmi.setVisibility(View.INVISIBLE);
		tvbmicolor = (TextView) view.findViewById(R.id.bmicalc_tvcolorbmi);

		edheight.setOnKeyListener(this);
		edweight.setOnKeyListener(this);

		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Six band colors in class order; calculatebmi and the dialog pick one with the
		// classification index modulo this length.
		bmicolors = new int[] {
				getResources().getColor(R.color.BMI_0),
				getResources().getColor(R.color.BMI_1),
				getResources().getColor(R.color.BMI_2),
				getResources().getColor(R.color.BMI_3),
				getResources().getColor(R.color.BMI_4),
				getResources().getColor(R.color.BMI_5),
		};

		((TextView)view.findViewById(R.id.bmicalc_tvweightunit)).setText(UNITS.WeightUnit(user_userunit));
		((TextView)view.findViewById(R.id.bmicalc_tvweightunit2)).setText(UNITS.WeightUnit(user_userunit));
		((TextView)view.findViewById(R.id.bmicalc_tvheightunit)).setText(UNITS.HeightUnit(user_userunit));

		return view;
	}
	/**
	 * Static so the static nested dialog can update these views; onCreateView reassigns them each
	 * time the view is built.
	 */
	static TextView tvbmicolor;
	static EditText edheight;
	static LinearLayout llbmi;
	static int[] bmicolors;

	@Override
	public void onStart() {
		super.onStart();

		setTitle(getString(R.string.BMICalculator));
		clearSubTitle();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Hides the menusystem group on this screen; if the menu lacks it, the exception is ignored
	 * and the menu stays as it is.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try {
			menu.setGroupVisible(R.id.menusystem, false);
		} catch (Exception e) 	{ }
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The dialog starts 19 years before now until a date is picked (age 0, as saveuserdata
		// tests it), and on the picked date afterwards.
		if (id == R.id.bmicalc_btabirthdate) {
			// Works on a copy so subtracting 19 years for the dialog's start leaves dtchanged
			// untouched; for a current year Y the picker opens at Y-19.
			Calendar dt = Calendar.getInstance();
			dt.setTime(dtchanged.getTime());
			if (discoverweight && Util.calcIdade(dtchanged) == 0) {
				int year = dt.get(Calendar.YEAR) - 19;
				dt.set(Calendar.YEAR, year);
				datedialog = new DatePickerDialog(getActivity(), btbirthdatedatasetlistener, dt.get(Calendar.YEAR), dt.get(Calendar.MONTH), dt.get(Calendar.DAY_OF_MONTH));
			}
			else
				datedialog = new DatePickerDialog(getActivity(), btbirthdatedatasetlistener, dt.get(Calendar.YEAR), dt.get(Calendar.MONTH), dt.get(Calendar.DAY_OF_MONTH));

			datedialog.show();
		}
		else if (id == R.id.bmicalc_lluser_units) {
			// Create an instance of the dialog fragment and show it
			DialogFragment newFragment = UserUnitsDialogFragment.newInstance(this);
			// The dialog gets this fragment as its target so it can find the height, weight and
			// unit views through getView.
			newFragment.show(getFragmentManager(), "dialog");
		}
		else if (id == R.id.bmicalc_btcalculate) {
			try {
				// Hides the keyboard so the result is visible; getCurrentFocus may return null,
				// and the swallowed exception then still lets calculatebmi run.
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);  
			}
			catch (Exception e) {	}
			calculatebmi();
		}
		else if (id == R.id.bmicalc_btsavegoal) {
			saveuserdata();
		}
	}

	/**
	 * Single-choice dialog for the unit system. Picking a new entry converts the typed values to
	 * that system, updates the hints and labels, and redraws a shown result.
	 */
	public static class UserUnitsDialogFragment extends DialogFragment {
		Fragment dialogfragment;

		public static UserUnitsDialogFragment newInstance(Fragment fragment) {
			UserUnitsDialogFragment frag = new UserUnitsDialogFragment();
			frag.setTargetFragment(fragment, 0);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			dialogfragment = getTargetFragment();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			return builder.setTitle(R.string.Units)
					.setSingleChoiceItems(R.array.system_units, user_userunit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Choosing the current system does nothing and leaves the dialog open;
							// only a real change converts and closes it.
							if (user_userunit == whichButton) return;
							user_userunit = whichButton;

							// Empty or unparsable fields stay 0.0; later only non-empty fields are
							// rewritten, so empty ones stay blank.
							Double Height = 0.0;
							Double Weight = 0.0;
							Double GoalWeight = 0.0;
							Double newweight, newheight, newgoalweight;

							if (((EditText) dialogfragment.getView().findViewById(R.id.bmicalc_edheight)).getText().length() > 0) 
								try { Height = Double.valueOf(((EditText) dialogfragment.getView().findViewById(R.id.bmicalc_edheight)).getText().toString());  } catch (NumberFormatException e) {  }
							if (((EditText) dialogfragment.getView().findViewById(R.id.bmicalc_edweight)).getText().length() > 0) 
								try { Weight = Double.valueOf(((EditText) dialogfragment.getView().findViewById(R.id.bmicalc_edweight)).getText().toString());   } catch (NumberFormatException e) {  }
							if (((EditText) dialogfragment.getView().findViewById(R.id.bmicalc_edgoalweight)).getText().length() > 0) 
								try { GoalWeight = Double.valueOf(((EditText) dialogfragment.getView().findViewById(R.id.bmicalc_edgoalweight)).getText().toString());   } catch (NumberFormatException e) {  }

							newweight = Weight; // inicializa
							newheight = Height; // inicializa
							newgoalweight = GoalWeight; // inicializa

							// The factors are 2.2 lb per kg, 0.3048 m per foot and 3.281 feet per
							// meter. Example: 180 lb and 5.84 ft become 81.82 kg and 1.78 m when
							// switching to metric.
							switch (whichButton) {
							case UNITS.METRIC_UNITS: // Metro e Kg

								edweight.setHint("81.5"); // 180 lb
								edheight.setHint("1.75"); // 5feet 9 polegadas ou 5.75 pés
								if (edgoalweight != null) edgoalweight.setHint("77.5"); // 170 lb
								((TextView)dialogfragment.getView().findViewById(R.id.user_tvcurrentunit)).setText(getString(R.string.Metric));
								((TextView)dialogfragment.getView().findViewById(R.id.user_tvunitdetail)).setText(getString(R.string.Metric_detail));

								// Faz as conversões necessárias
								newweight = newweight / 2.2;
								newheight = newheight * 0.3048;
								newgoalweight = newgoalweight / 2.2;

								break;
							case UNITS.IMPERIAL_UNITS: // Pés e Libras

								edweight.setHint("180"); // 180 lb
								edheight.setHint("5.84");
								if (edgoalweight != null) edgoalweight.setHint("174");
								((TextView)dialogfragment.getView().findViewById(R.id.user_tvcurrentunit)).setText(getString(R.string.Imperial));
								((TextView)dialogfragment.getView().findViewById(R.id.user_tvunitdetail)).setText(getString(R.string.Imperial_detail));

								// Faz as conversões necessárias
								newweight = newweight * 2.2;
								newheight = newheight * 3.281;
								newgoalweight = newgoalweight * 2.2;

								break;
							}

							((TextView)dialogfragment.getView().findViewById(R.id.bmicalc_tvweightunit)).setText(UNITS.WeightUnit(user_userunit));
							((TextView)dialogfragment.getView().findViewById(R.id.bmicalc_tvweightunit2)).setText(UNITS.WeightUnit(user_userunit));
							((TextView)dialogfragment.getView().findViewById(R.id.bmicalc_tvheightunit)).setText(UNITS.HeightUnit(user_userunit));

							// Values are rounded to two decimals. Each setText fires
							// afterTextChanged, which outside discover mode recalculates from the
							// new text.
							if (edheight.getText().length() > 0) edheight.setText(Util.DoubleToString(newheight, 2));
							if (edweight.getText().length() > 0) edweight.setText(Util.DoubleToString(newweight, 2));
							if (edgoalweight != null)
								if (edgoalweight.getText().length() > 0) edgoalweight.setText(Util.DoubleToString(newgoalweight, 2));

							// Redraws only a shown result, recomputing it from the converted
							// numbers with the new unit, the same way calculatebmi does.
							if (llbmi.getVisibility() == View.VISIBLE) {
								Double bmi = Tracker.CalculateBMI(newweight, newheight, user_userunit);

								int idx = BMI.IdxClassification(bmi);

								// The modulo keeps the index inside the six colors; for example an
								// index of 7 would use color 1.
								int idx2 = idx % bmicolors.length;
								tvbmicolor.setBackgroundColor(bmicolors[idx2]);
								((TextView)dialogfragment.getView().findViewById(R.id.bmicalc_tvbmi)).setText(Util.DoubleToString(bmi, 2));
								((TextView)dialogfragment.getView().findViewById(R.id.bmicalc_tvclassification)).setText(BMI.Classification(bmi, getActivity()));
								((TextView)dialogfragment.getView().findViewById(R.id.bmicalc_tvminweight)).setText(
										UNITS.WeighttoString(Tracker.CalculateMinWeightI(newheight, user_userunit), user_userunit, 0));
								((TextView)dialogfragment.getView().findViewById(R.id.bmicalc_tvmaxweight)).setText(
										UNITS.WeighttoString(Tracker.CalculateMaxWeightI(newheight, user_userunit), user_userunit, 0));
							}

							dismiss();
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create();
		}

	}

	/**
	 * Returning true consumes the key. Delete and back always pass, and a second dot is blocked.
	 * Once two digits follow the dot, every other key is blocked; for "1.75" the tail ".75" has
	 * length 3.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL || event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
			return false;

		boolean aborta = false;
		String s = ((EditText)v).getText().toString();

		if ((event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_DOT) || (event.getKeyCode() == KeyEvent.KEYCODE_PERIOD)) 
			if (s.indexOf(".") >= 0) aborta = true;
		if (!aborta) {
			int i = s.indexOf(".");
			if (i >= 0) {
				String qdeCasasDecimais = s.substring(i);
				if (qdeCasasDecimais.length() > 2)
					aborta = true;
			}
		}
		return aborta;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Repairs text that got past onKey, for example by paste.
		String str = s.toString();
		int i = str.indexOf(".");

		// Text starting with a dot is cleared at once, so a value never begins with one.
		if (i == 0) {
			s.clear();
		}
		else {
			if (i >= 0) {
				// Vamos impedir mais de um decimal
				String str_pre_ponto = str.substring(0, i+1); // Elimina todas posições com decimais. Cuidado, contatenaremos e if com o string restante, em seguida.
				String str_pos_ponto = str.substring(i+1);
				i = str_pos_ponto.indexOf(".");
				// Cuts at the second dot: "1.7.5" gives "1." plus "7", so "1.7". Changing s
				// re-enters this method with the repaired text.
				if (i >= 0) {
					String str_pre_outro_ponto = str_pos_ponto.substring(0, i);
					String str_correta_soh_com_um_ponto = str_pre_ponto + str_pre_outro_ponto;
					s.clear();
					s.append(str_correta_soh_com_um_ponto);
				}
			}
			// Live update outside discover mode only; in discover mode the Calculate button calls
			// calculatebmi instead.
			if (!discoverweight) calculatebmi();
		}
	}

	/**
	 * Parses height and weight in the current unit, fills the BMI, class, band color and the min
	 * and max weight for the height (shown without decimals), then shows the panel.
	 */
	private void calculatebmi() 	{
		try { 
			Double height, weight;

			height = Double.parseDouble(edheight.getText().toString());  
			weight = Double.parseDouble(edweight.getText().toString()); 

			Double bmi = Tracker.CalculateBMI(weight, height, user_userunit);
			int idx = BMI.IdxClassification(bmi);
			int idx2 = idx % bmicolors.length;
			tvbmicolor.setBackgroundColor(bmicolors[idx2]);
			((TextView)getView().findViewById(R.id.bmicalc_tvbmi)).setText(Util.DoubleToString(bmi, 2));
			((TextView)getView().findViewById(R.id.bmicalc_tvclassification)).setText(BMI.Classification(bmi, getActivity()));
			((TextView)getView().findViewById(R.id.bmicalc_tvminweight)).setText(
					UNITS.WeighttoString(Tracker.CalculateMinWeightI(height, user_userunit), user_userunit, 0));
			((TextView)getView().findViewById(R.id.bmicalc_tvmaxweight)).setText(
					UNITS.WeighttoString(Tracker.CalculateMaxWeightI(height, user_userunit), user_userunit, 0));

			llbmi.setVisibility(View.VISIBLE);
			// In discover mode the goal section appears only after a good result, and focus moves
			// to goal weight as the next field to fill.
			if (discoverweight) {
				((LinearLayout) getView().findViewById(R.id.bmicalc_llgoal)).setVisibility(View.VISIBLE);
				if (edgoalweight != null) edgoalweight.requestFocus();
			}
		}
		catch (Exception e) 
		{
			// Any parse failure, such as an empty or lone-dot field, hides the old result instead
			// of showing stale numbers.
			llbmi.setVisibility(View.INVISIBLE);
		}
	} 

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		id = parent.getSelectedItemId();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {		
	}

	/**
	 * Sends an analytics event with category "BMI Calculator" and action "Click".
	 */
	public void fireTrackerEvent(String label, Long value) {
		trackEvent("BMI Calculator", "Click", label, value);
	}	

	static EditText edweight;

	/**
	 * Checks weight, then height, then goal weight. Each must parse and be above zero; otherwise
	 * its field gets focus, a toast shows, and nothing is saved. A birth date must also be set,
	 * which means age is not 0.
	 */
	public void saveuserdata()
	{
		final double Weight;

		try { 
			Weight = Double.valueOf(edweight.getText().toString());
		
		} catch (NumberFormatException e) { 
			edweight.requestFocus();
			Toast.makeText(getActivity(), R.string.enter_valid_value, Toast.LENGTH_SHORT).show();
			return; 
		}
		if (Weight <= 0) { 
			edweight.requestFocus();
			Toast.makeText(getActivity(), R.string.enter_valid_value, Toast.LENGTH_SHORT).show();
			return; 
		}
		else {
			Double Height;
			Double GoalWeight;
			
			try {
				Height = Double.valueOf(edheight.getText().toString());
			} catch (NumberFormatException e) {
				edheight.requestFocus();
				Toast.makeText(getActivity(), R.string.enter_valid_value, Toast.LENGTH_SHORT).show();
				return; 
			}
			if (Height <= 0) { 
				edheight.requestFocus();
				Toast.makeText(getActivity(), R.string.enter_valid_value, Toast.LENGTH_SHORT).show();
				return; 
			}
			else { 
				try {
					GoalWeight = Double.valueOf(edgoalweight.getText().toString());
				} catch (NumberFormatException e) {
					edgoalweight.requestFocus();
					Toast.makeText(getActivity(), R.string.enter_valid_value, Toast.LENGTH_SHORT).show();
					return; 
				}
				if (GoalWeight <= 0) { 
					edgoalweight.requestFocus();
					Toast.makeText(getActivity(), R.string.enter_valid_value, Toast.LENGTH_SHORT).show();
					return; 
				}
				else {
					if (Util.calcIdade(dtchanged) == 0) {
						Toast.makeText(getActivity(), R.string.set_your_birth_date, Toast.LENGTH_SHORT).show();
					} else {
						User user = User.Instanciar(user_id);

						// Spinner item id 0 maps to "1", and any other id to "2".
						if (spSex.getSelectedItemId() == 0)
							user._sex = "1"; // Masculino
						else
							user._sex = "2"; // Feminino

						user._goalweight = GoalWeight; 
						user._height = Height;
						user._birthdate = dtchanged.getTime();
						// Stores the unit system the numbers were typed in, so the saved height
						// and goal match it.
						user._userunit = user_userunit;

						user.Persistir();

						// Logs the current weight as a "W" tracker value stamped with now, apart
						// from the user record.
						Tracker.trackValue(user._id, "W", Calendar.getInstance().getTime(), Weight);

						// Reset before showing the alert, so the dismiss listener can tell whether
						// the button already sent the result.
						userfinish = false;

						AlertDialog alert = new AlertDialog.Builder(getActivity()).create();

						alert.setTitle(R.string.congratulations);
						alert.setMessage(getActivity().getString(R.string.now_you_can_track));

						// The button reports the weight, the label id 0 and the caller's
						// requestCode, then leaves. Setting userfinish first stops the dismiss
						// that follows the click from doing it again.
						alert.setButton(getActivity().getString(R.string.i_agree_smile),  new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								userfinish = true;

								Intent data = new Intent();

								//Pega a hora e coloca no Calendar
								data.putExtra("ReturnedDateInMillis", Calendar.getInstance().getTime()); 
								data.putExtra("ReturnedValue", Weight); 
								data.putExtra("LabelID", 0); 
								data.putExtra("requestCode", getArguments().getInt("requestCode"));
								// The weight is truncated for analytics; 81.9 is sent as 81.
								fireTrackerEvent("Save - Weight", (long)(int)Weight); // Atualiza Analytics 

								Bundle bundle = new Bundle();
								// The listener receives a plain Bundle copied from the intent
								// extras.
								bundle.putAll(data.getExtras());

								if(onRequestKillFragmentandActivityRefresh != null)
									onRequestKillFragmentandActivityRefresh.onRequest(bundle);

								goBack();
							}
						});
						// Covers closing the alert without the button, such as by back, with the
						// same result, so the caller is always told once.
						alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (!userfinish) {
									Intent data = new Intent();

									//Pega a hora e coloca no Calendar
									data.putExtra("ReturnedDateInMillis", Calendar.getInstance().getTime()); 
									data.putExtra("ReturnedValue", Weight); 
									data.putExtra("LabelID", 0); 
									data.putExtra("requestCode", getArguments().getInt("requestCode"));
									fireTrackerEvent("Save - Weight", (long)(int)Weight); // Atualiza Analytics 

									Bundle bundle = new Bundle();
									bundle.putAll(data.getExtras());

									if(onRequestKillFragmentandActivityRefresh != null)
										onRequestKillFragmentandActivityRefresh.onRequest(bundle);

									goBack();
								}
							}
						});
						alert.show();
					}
				}
			}
		}
	} 
}
