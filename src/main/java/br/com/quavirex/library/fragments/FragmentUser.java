/*
 * Edits one user's profile on a form: name, sex, birth date, height, goal weight, goal body fat
 * and unit system. onCreateView loads or creates a User into the static user field, which the
 * nested units dialog and the static updateview also read and change. Text changes go to the
 * shared User only when the units dialog switches systems or when Save is chosen. Save checks each
 * field, converts tracked weights if the unit changed, and persists the user. Save and Cancel both
 * clear user and go back.
 */
package br.com.quavirex.library.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import br.com.quavirex.library.classes.Tracker;
import br.com.quavirex.library.classes.UNITS;
import br.com.quavirex.library.classes.User;
import br.com.zenlalor.edutils.Util;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;

public class FragmentUser extends BaseFragment implements View.OnClickListener,
		View.OnKeyListener, TextWatcher, AdapterView.OnItemSelectedListener {
	private Button btbirthdate;
	private Spinner spSex;
	/**
	 * Unit the user had when loaded; Save compares it with the current unit to decide whether
	 * tracked weights need converting.
	 */
	private int original_user_unit;
	private EditText edname;
	private EditText edgoalweight;
	private EditText edgoalbodyfat;
	private EditText edheight;
	/**
	 * Static so the nested dialog and the static updateview can reach the user being edited; it is
	 * null after Save or Cancel.
	 */
	static User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_user,
				null);

		edname = (EditText) view.findViewById(R.id.user_edname);
		edheight = (EditText) view.findViewById(R.id.user_edheight);
		edgoalweight = (EditText) view.findViewById(R.id.user_edgoalweight);
		edgoalbodyfat = (EditText) view.findViewById(R.id.user_edgoalbodyfat);

		btbirthdate = (Button) view.findViewById(R.id.user_btbirthdate);
		btbirthdate.setOnClickListener(this);
		edheight.setOnKeyListener(this);
		edheight.addTextChangedListener(this);
		edgoalweight.setOnKeyListener(this);
		edgoalweight.addTextChangedListener(this);
		edgoalbodyfat.setOnKeyListener(this);
		edgoalbodyfat.addTextChangedListener(this);

		((LinearLayout) view.findViewById(R.id.lluser_units))
				.setOnClickListener(this);

		// Set again below from the stored birth date, so saving without picking a date keeps the
		// date unchanged.
		dtchanged = Calendar.getInstance();
		// Arguments must be present and carry "AddUser". A new user is created, otherwise the user
		// given as "user_id" is loaded, or the last one when none is given.
		if (getArguments().getBoolean("AddUser")) {
			user = User.CreateNewUser(getActivity());
			edname.setHint(R.string.new_user);
		} else {
			user = User.Instanciar(getArguments().getInt("user_id", getLastUser_id()));
		}

		// Stored values appear only as hints and the edit texts stay empty, so an empty field at
		// save time means "keep the stored value".
		edgoalweight.setHint(Util.DoubleToString(user._goalweight, 2));
		edgoalbodyfat.setHint(Util.DoubleToString(user._goalbodyfatperc, 1));
		edheight.setHint(Util.DoubleToString(user._height, 2));
		original_user_unit = user._userunit;

		edname.setText(user._name);
		dtchanged.setTime(user._birthdate);
		btbirthdate.setText(DateFormat.getMediumDateFormat(getActivity()).format(
				user._birthdate));

		spSex = (Spinner) view.findViewById(R.id.user_spsex);
		spSex.setOnItemSelectedListener(this);
		// Sex "1" maps to spinner position 0 and anything else to position 1, matching
		// onItemSelected.
		if (TextUtils.equals(user._sex, "1"))
			spSex.setSelection(0);
		else
			spSex.setSelection(1);

		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		setTitle(getString(R.string.User));
		clearSubTitle();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateview(this);
	}

	/**
	 * Static and given a fragment so the units dialog can refresh its target fragment's view. Unit
	 * labels follow user._userunit; a unit value other than the two cases leaves the unit name
	 * texts unchanged. Height and goal weight text is rewritten only when the field is non-empty,
	 * because empty fields show the value as a hint, and both hints are always refreshed. The
	 * body-fat field is not touched.
	 */
	static void updateview(Fragment fragment) {
		switch (user._userunit) {
		case UNITS.METRIC_UNITS:
			((TextView) fragment.getView().findViewById(
					R.id.user_tvcurrentunit)).setText(fragment
					.getString(R.string.Metric));
			((TextView) fragment.getView().findViewById(R.id.user_tvunitdetail))
					.setText(fragment.getString(R.string.Metric_detail));
			break;
		case UNITS.IMPERIAL_UNITS:
			((TextView) fragment.getView().findViewById(
					R.id.user_tvcurrentunit)).setText(fragment
					.getString(R.string.Imperial));
			((TextView) fragment.getView().findViewById(R.id.user_tvunitdetail))
					.setText(fragment.getString(R.string.Imperial_detail));
			break;
		}
		((TextView) fragment.getView().findViewById(R.id.user_tvheightunit))
				.setText(UNITS.HeightUnit(user._userunit));
		((TextView) fragment.getView().findViewById(R.id.user_tvweightunit))
				.setText(UNITS.WeightUnit(user._userunit));
		if (((EditText) fragment.getView().findViewById(R.id.user_edheight))
				.getText().length() > 0)
			((EditText) fragment.getView().findViewById(R.id.user_edheight))
					.setText(Util.DoubleToString(user._height, 2));
		if (((EditText) fragment.getView().findViewById(
				R.id.user_edgoalweight)).getText().length() > 0)
			((EditText) fragment.getView().findViewById(R.id.user_edgoalweight))
					.setText(Util.DoubleToString(user._goalweight, 2));
		((EditText) fragment.getView().findViewById(R.id.user_edgoalweight))
				.setHint(Util.DoubleToString(user._goalweight, 2));
		((EditText) fragment.getView().findViewById(R.id.user_edheight))
				.setHint(Util.DoubleToString(user._height, 2));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.lluser_units) {
			DialogFragment newFragment = UserUnitsDialogFragment
					.newInstance(this);
			newFragment.show(getFragmentManager(), "dialog");
		} else if (id == R.id.user_btbirthdate) {
			// The picker opens on the stored birth date, not on a date picked earlier but not yet
			// saved.
			Calendar dt = Calendar.getInstance();
			dt.setTime(user._birthdate);
			datedialog = new DatePickerDialog(getActivity(),
					btbirthdatedatasetlistener,
					dt.get(Calendar.YEAR),
					dt.get(Calendar.MONTH),
					dt.get(Calendar.DAY_OF_MONTH));
			datedialog.show();
		}
	}

	/**
	 * Only updates dtchanged and the button text; user._birthdate is written at Save. Calendar
	 * months are 0-based, like monthOfYear, and the time of day is the current one.
	 */
	private DatePickerDialog.OnDateSetListener btbirthdatedatasetlistener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dtchanged = Calendar.getInstance();
			dtchanged.set(year, monthOfYear, dayOfMonth);
			btbirthdate.setText(DateFormat.getMediumDateFormat(getActivity())
					.format(dtchanged.getTime()));
			datedialog.dismiss();

		}
	};

	/**
	 * Lets the user choose the unit system; it reaches the form through its target fragment and
	 * the static user.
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

			return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.Units)
					.setSingleChoiceItems(R.array.system_units, user._userunit,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Picking the current unit does nothing and leaves the dialog
									// open.
									if (user._userunit != whichButton) {
										user._userunit = whichButton;
										// Typed height and goal weight are first copied into the
										// user so the conversion applies to what is on screen;
										// text that does not parse becomes 0.0.
										if (((EditText) dialogfragment
												.getView().findViewById(
														R.id.user_edheight))
												.getText().length() > 0) {
											Double Height = 0.0;
											try {
												Height = Double
														.valueOf(((EditText) dialogfragment
																.getView()
																.findViewById(
																		R.id.user_edheight))
																.getText()
																.toString());
											} catch (NumberFormatException e) {
											}
											user._height = Height;
										}
										if (((EditText) dialogfragment
												.getView().findViewById(
														R.id.user_edgoalweight))
												.getText().length() > 0) {
											Double GoalWeight = 0.0;
											try {
												GoalWeight = Double
														.valueOf(((EditText) dialogfragment
																.getView()
																.findViewById(
																		R.id.user_edgoalweight))
																.getText()
																.toString());
											} catch (NumberFormatException e) {

											}
											user._goalweight = GoalWeight;
										}
										Double newweight = user._goalweight;
										Double newheight = user._height;

										// Example: goal weight 70 and height 6 switched to metric
										// become 70 / 2.2 ≈ 31.82 and 6 * 0.3048 = 1.8288;
										// switched to imperial they become 70 * 2.2 = 154 and 6 *
										// 3.281 = 19.686.
										switch (whichButton) {
										case UNITS.METRIC_UNITS:
											newweight = newweight
													/ 2.2;
											newheight = newheight
													* 0.3048;
											break;
										case UNITS.IMPERIAL_UNITS:
											newweight = newweight
													* 2.2;
											newheight = newheight
													* 3.281;
											break;

										}
										user._goalweight = newweight;
										user._height = newheight;
										// The view is refreshed before dismissing so the labels
										// and the non-empty fields show the converted values.
										updateview(dialogfragment);
										dismiss();
									}
								}
							}
							)

					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}

	}

	private DatePickerDialog datedialog;
	private Calendar dtchanged;

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean aborta = false;

		// Delete and back always pass; any other key is checked, digits included, and returning
		// true consumes it.
		if (!(event.getKeyCode() == KeyEvent.KEYCODE_DEL || event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			String text = ((EditText) v).getText().toString();
			// a second decimal point or a second decimal digit is rejected
			if (event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_DOT || event.getKeyCode() == KeyEvent.KEYCODE_PERIOD) {
				if (text.indexOf(".") >= 0) {
					aborta = true;
				}
			}
			if (!aborta) {
				int indexOFdec = text.indexOf(".");
				if (indexOFdec >= 0) {
					// The substring starts at the dot, so "1.2" (length 2) still accepts one more
					// key, while "1.25" (length 3) rejects every further key.
					if (text.substring(indexOFdec).length() > 2) {
						aborta = true;
					}
				}
			}

		}

		return aborta;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		String text = editable.toString();
		int indexOFdec = text.indexOf(".");
		// A leading dot empties the whole field.
		if (indexOFdec == 0)
			editable.clear();
		else if (indexOFdec >= 0) {
			String str_pre_ponto = text.substring(0, indexOFdec + 1);
			String str_pos_ponto = text.substring(indexOFdec + 1);
			int index2OFdec = str_pos_ponto.indexOf(".");
			// Everything from a second dot onward is dropped: "12.3.4" becomes "12." + "3" =
			// "12.3".
			if (index2OFdec >= 0) {
				String str_pre_outro_ponto = str_pos_ponto.substring(0,
						index2OFdec);
				String str_correta_soh_com_um_ponto = str_pre_ponto + str_pre_outro_ponto;
				editable.clear();
				editable.append(str_correta_soh_com_um_ponto);
			}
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
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Item id 0 sets sex "1" and any other id sets "2", matching the selection made in
		// onCreateView.
		if (parent.getSelectedItemId() == 0L)
			user._sex = "1";
		else
			user._sex = "2";
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the save and cancel items from onCreateOptionsMenu appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try {
			// The system menu group is hidden both when the menu is built and before each display;
			// failures while hiding it are ignored.
			menu.setGroupVisible(R.id.menusystem, false);
		} catch (Exception e) {
		}
		inflater.inflate(R.menu.menu_save_cancel, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		try {
			menu.setGroupVisible(R.id.menusystem, false);

		} catch (Exception e) {

		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		if (id == R.id.menu_cancel) {
			// Drops the unsaved edits held in the shared static user.
			user = null;
			goBack();
		} else if (id == R.id.menu_save) {
			// Checks run in form order and stop at the first failure: focus moves to that field, a
			// toast is shown and nothing is saved.
			if (TextUtils.isEmpty(edname.getText().toString().trim())) {
				Toast.makeText(this.getActivity(), R.string.enter_valid_name,
						Toast.LENGTH_SHORT).show();
				edname.requestFocus();
				return handled;
			}
			user._name = edname.getText().toString();

			// Each numeric field is used only when non-empty and must parse to a value greater
			// than zero; an empty field keeps the stored value.
			if (edheight.getText().length() > 0) {

				Double Height;
				try {
					Height = Double.valueOf(edheight.getText().toString());
				} catch (NumberFormatException e) {
					edheight.requestFocus();
					Toast.makeText(getActivity(), R.string.enter_valid_value,
							Toast.LENGTH_SHORT).show();
					return handled;
				}
				if (Height <= 0) {
					edheight.requestFocus();
					Toast.makeText(getActivity(), R.string.enter_valid_value,
							Toast.LENGTH_SHORT).show();
					return handled;
				}
				user._height = Height;
			}
			if (edgoalweight.getText().length() > 0) {
				Double GoalWeight;
				try {
					GoalWeight = Double.valueOf(edgoalweight.getText()
							.toString());
				} catch (NumberFormatException e) {
					edgoalweight.requestFocus();
					Toast.makeText(getActivity(), R.string.enter_valid_value,
							Toast.LENGTH_SHORT).show();
					return handled;
				}
				if (GoalWeight <= 0) {
					edgoalweight.requestFocus();
					Toast.makeText(getActivity(), R.string.enter_valid_value,
							Toast.LENGTH_SHORT).show();
					return handled;
				}
				user._goalweight = GoalWeight;
			}
			if (edgoalbodyfat.getText().length() > 0) {
				Double GoalBodyFat = 0.0;
				try {
					GoalBodyFat = Double.valueOf(edgoalbodyfat.getText()
							.toString());
				} catch (NumberFormatException e) {
					edgoalbodyfat.requestFocus();
					Toast.makeText(getActivity(), R.string.enter_valid_value,
							Toast.LENGTH_SHORT).show();
					return handled;
				}
				if (GoalBodyFat <= 0) {
					edgoalbodyfat.requestFocus();
					Toast.makeText(getActivity(), R.string.enter_valid_value,
							Toast.LENGTH_SHORT).show();
					return handled;
				}
				user._goalbodyfatperc = GoalBodyFat;
			}

			user._birthdate = dtchanged.getTime();
			// A true result from TestaNome for this id and name blocks saving with a request for
			// another name.
			if (User.TestaNome(user._id, user._name)) {
				Toast.makeText(getActivity(), R.string.enter_another_name,
						Toast.LENGTH_SHORT).show();
				return handled;
			}

			// Only users with a positive id get their tracked weights converted to the new unit;
			// the user's own height and goal weight were already converted in the units dialog.
			if (original_user_unit != user._userunit && user._id > 0) {
				Tracker.convertWeighttracks(user._id, user._userunit);
			}

			user.Persistir();
			setSubTitle(user._name);
			user = null;
			goBack();
		}
		// Reached after a completed Save or Cancel and for any other item; the early returns on
		// failed checks skip it.
		handled = super.onOptionsItemSelected(item);
		return handled;
	}
}
