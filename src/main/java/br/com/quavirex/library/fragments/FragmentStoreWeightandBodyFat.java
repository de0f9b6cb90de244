/*
 * Records a weight and/or body-fat reading for the last user on a chosen date, with an optional
 * label. onCreateView fills two slider views from the "W" and "BF" tracker configs and hides the
 * one that does not match the "Type" argument; the checkbox can show it again. The date button and
 * its picker write into dtchanged, and the spinner sets selectedlabel. The save menu item stores
 * each visible slider's value through Tracker.trackValue with that shared date and label, then
 * notifies the listener and goes back. The instance is retained, so these fields outlive view
 * recreation.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class FragmentStoreWeightandBodyFat extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    private Calendar dtoriginal;
    private Button btdate;
    /**
     * The day to be saved. onCreateView sets it when it is null, and onDateSet replaces it;
     * onClick and savevalue read it.
     */
    private Calendar dtchanged;
    /**
     * Held so the date-set listener can dismiss the same dialog that onClick opened.
     */
    private DatePickerDialog datedialog;

    private Spinner splabels;
    /**
     * Label passed to every trackValue call. It is null until the spinner reports a selection, and
     * it holds the -2 placeholder while the new-label dialog is open.
     */
    private Label selectedlabel;
    private int user_id;

    /**
     * Unit system of the user. Each TrackerConfig lookup and the last-tracker query are keyed by
     * it, so slider ranges and defaults follow the user's unit.
     */
    private int user_userunit;
    private CheckBox chkother;
    /**
     * The "Type" argument, "W" or "BF". It decides which slider starts visible, the title, and
     * which reading the checkbox adds.
     */
    private String type;

    /**
     * Only year, month and day are set on a fresh Calendar, so the hour and minute fields keep the
     * current time. The button then shows the day in the locale's medium date format.
     */
    private DatePickerDialog.OnDateSetListener btdatedatasetlistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dtchanged = Calendar.getInstance();
            dtchanged.set(year, monthOfYear, dayOfMonth);
            btdate.setText(DateFormat.getMediumDateFormat(getActivity()).format(dtchanged.getTime()));
            datedialog.dismiss();
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storeweightandbodyfat_layout, null);

        // Cached because updateincview and savevalue both use user_id.
        user_id = getLastUser_id();
        user_userunit = User.get_userunit(getLastUser_id());

        btdate = (Button) view.findViewById(R.id.storewbf_btdate);
        btdate.setOnClickListener(this);
        // This text is overwritten below whenever a retained dtchanged exists.
        btdate.setText(DateFormat.getMediumDateFormat(getActivity()).format(Calendar.getInstance().getTime()));

        // Label
        selectedlabel = null;
        splabels = (Spinner) view.findViewById(R.id.storewbf_splabeltrack);
        splabels.setAdapter(Label.spinneradapter(getActivity()));
        splabels.setOnItemSelectedListener(this);

        chkother = (CheckBox) view.findViewById(R.id.storewbf_chkother);
        chkother.setOnCheckedChangeListener(this);

        // onClick reads dtchanged, so it must be set here before the date button can be pressed.
        // Retained: a date picked before a rotation is kept, not reset to today.
        if (dtchanged == null) setCurrentDateOnView();
        else btdate.setText(DateFormat.getMediumDateFormat(getActivity()).format(dtchanged.getTime()));

        // Both sliders are configured whatever the type, so the one the checkbox reveals is
        // already filled and positioned.
        updateincview(view.findViewById(R.id.storewbf_weight),
                TrackerConfig.get_trackerconfig(getActivity(), "W", user_userunit));
        updateincview(view.findViewById(R.id.storewbf_bodyfat),
                TrackerConfig.get_trackerconfig(getActivity(), "BF", user_userunit));

        // Checa o HeaderTitulo da Janela
        type = getArguments().getString("Type");

        // Any type other than "W" or "BF" leaves both sliders visible and the checkbox text
        // unchanged.
        if (TextUtils.equals(type, "W")) {
            chkother.setText(getResources().getString(R.string.BodyFartPerc));
            view.findViewById(R.id.storewbf_bodyfat).setVisibility(View.GONE);
        } else if (TextUtils.equals(type, "BF")) {
            view.findViewById(R.id.storewbf_weight).setVisibility(View.GONE);
            chkother.setText(getResources().getString(R.string.Weight));
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (TextUtils.equals(type, "W"))
            setTitle(getString(R.string.Weight));
        else if (TextUtils.equals(type, "BF"))
            setTitle(getString(R.string.BodyFartPerc));

        // The subtitle is the last user's name, looked up again by id.
        setSubTitle(User.get_name(getLastUser_id()));

    }

    /**
     * Sets up one included slider view. It shows the config title and fills the gallery with
     * NumberItems from the range minimum to maximum by step. It selects the last stored value for
     * this user and type, or the config default when there is none.
     */
    void updateincview(View incview, TrackerConfig trackerConfig) {
        (((TextView) incview.findViewById(R.id.ruleslider_tvTitle))).setText(trackerConfig._title);

        // Define Adapter
        ((Gallery) incview.findViewById(R.id.ruleslider_gallery)).setAdapter(new NumberItemsAdapter(getActivity(),
                trackerConfig._range_minvalue, trackerConfig._range_maxvalue, trackerConfig._range_stepbyvalue,
                trackerConfig._decimaldigits, getResources().getColor(R.color.novo_verde),
                getResources().getColor(R.color.preto)));

        // Null means the user has no earlier reading of this type in this unit, so the default
        // value is used instead.
        Tracker lastTracker = Tracker.lastTracker(user_id, trackerConfig._type, user_userunit);

        if (lastTracker == null) {
            incview.findViewById(R.id.ruleslider_tvLastValue).setVisibility(View.GONE);

            // The value's distance from the range minimum, divided by step, is the gallery index. Rounding matters because the
            // division can land just under a whole number, e.g. 0.3 / 0.1 gives
            // 2.9999999999999996, which a plain cast would turn into 2 instead of 3. Math.round
            // returns a long, so dividing by 1 changes nothing.
            double pos = (trackerConfig._range_defaultvalue - trackerConfig._range_minvalue) / trackerConfig._range_stepbyvalue;
            pos = Math.round(1 * pos) / 1;

            ((Gallery) incview.findViewById(R.id.ruleslider_gallery)).setSelection((int) pos);
        } else {
            // Calculate the new position
            incview.findViewById(R.id.ruleslider_tvLastValue).setVisibility(View.VISIBLE);
            // The text is built as "medium date - weekday name - value unit", with the value
            // formatted to the config's decimal digits.
            String lastvalue = new StringBuilder(DateFormat.getMediumDateFormat(getActivity()).format(lastTracker._date.getTime())).append(" - ")
                    .append(DateFormat.format("EEEE", lastTracker._date.getTime())).append(" - ")
                    .append(Util.DoubleToString(lastTracker._value, trackerConfig._decimaldigits)).append(" ")
                    .append(trackerConfig._unit).toString();

            // The index is computed the same way as for the default. For example, with minimum 30,
            // step 0.1 and a last value of 72.5, the division gives 425 after rounding, so gallery
            // item 425 is selected.
            double pos = (lastTracker._value - trackerConfig._range_minvalue) / trackerConfig._range_stepbyvalue;
            pos = Math.round(1 * pos) / 1;

            ((Gallery) incview.findViewById(R.id.ruleslider_gallery)).setSelection((int) pos);

            ((TextView) incview.findViewById(R.id.ruleslider_tvLastValue)).setText(lastvalue);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(getActivity(), "FragmentStoreWeightandBodyFat", new StringBuilder("onCreate: Bundle=").append(
                savedInstanceState != null ? "NOT NULL" : "NULL").toString());

        // Because the instance is retained, fields such as dtchanged and selectedlabel survive a
        // configuration change. onCreateView still runs again and rebuilds every view.
        setRetainInstance(true);
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Desabilita o Menus do Sistema
        try {
            // Any exception from hiding the system group is swallowed, so the save/cancel items
            // are still inflated.
            menu.setGroupVisible(R.id.menusystem, false);
        } catch (Exception e) {
        }

        inflater.inflate(R.menu.menu_save_cancel, menu);

    }

    @Override
    public void onClick(View v) {
        if (v == btdate) {
            Calendar dt = Calendar.getInstance();
            // The picker opens on the currently chosen day. Copying it into dt leaves dtchanged
            // untouched until a new date is set.
            dt.setTime(dtchanged.getTime());

            datedialog = new DatePickerDialog(getActivity(), btdatedatasetlistener, dt.get(Calendar.YEAR),
                    dt.get(Calendar.MONTH), dt.get(Calendar.DAY_OF_MONTH));
            datedialog.show();
        }

    }

    // Reset the selected date to today
    public void setCurrentDateOnView() {
        dtchanged = Calendar.getInstance();
        dtchanged.setTime(Calendar.getInstance().getTime());

    }

    /**
     * Reads the NumberItem at the gallery's current selection and rounds its value to the config's
     * decimal digits through Util.Round.
     */
    private double getSliderValue(View incview, TrackerConfig trackerConfig) {
        NumberItem numberItemselected = (NumberItem) ((Gallery) incview.findViewById(R.id.ruleslider_gallery)).getSelectedItem();
        return Util.Round(numberItemselected.value, trackerConfig._decimaldigits);
    }

    private void savevalue() {
        int year = dtchanged.get(Calendar.YEAR);
        int month = dtchanged.get(Calendar.MONTH);
        int day = dtchanged.get(Calendar.DATE);

        // A fresh Calendar gets only the chosen year, month and day, so its time of day is the
        // save moment. Both readings then share the same timestamp.
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);

        // Only visible sliders are saved. The checkbox therefore decides whether the second
        // reading is stored as well.
        if (getView().findViewById(R.id.storewbf_weight).getVisibility() == View.VISIBLE) {
            Double value = getSliderValue(getView().findViewById(R.id.storewbf_weight),
                    TrackerConfig.get_trackerconfig(getActivity(), "W", user_userunit));
            Tracker.trackValue(user_id, "W", c.getTime(), value, selectedlabel);
        }

        if (getView().findViewById(R.id.storewbf_bodyfat).getVisibility() == View.VISIBLE) {
            Double value = getSliderValue(getView().findViewById(R.id.storewbf_bodyfat),
                    TrackerConfig.get_trackerconfig(getActivity(), "BF", user_userunit));
            Tracker.trackValue(user_id, "BF", c.getTime(), value, selectedlabel);
        }

        fireTrackerEvent("Save - Weight and BodyFat");
        
        // The listener is notified before goBack, on both save and cancel.
        if (onRequestKillFragmentandActivityRefresh != null)
            onRequestKillFragmentandActivityRefresh.onRequest(null);
        
        goBack();

    }

    public void fireTrackerEvent(String label) {
        trackEvent("/Weight and Bodyfat", "Click", label);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // Cancel stores nothing but follows the same notify-then-go-back path as save.
        if (itemId == R.id.menu_cancel) {
            fireTrackerEvent("Cancel - Weight and Bodyfat");
            
            if (onRequestKillFragmentandActivityRefresh != null)
                onRequestKillFragmentandActivityRefresh.onRequest(null);
            
            goBack();
            
        } else if (itemId == R.id.menu_save) {
            savevalue();
        }

        // The superclass result is returned even for items handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // This runs for every selection, so each ordinary label replaces selectedlabel directly.
        selectedlabel = (Label) parent.getSelectedItem();

        // -2 marks the "add new label" entry
        if (selectedlabel._id == -2) {

            fireTrackerEvent("Weight and Bodyfat - Add Label");

            // Add New Label
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

            alert.setTitle(getString(R.string.NewLabel));
            alert.setMessage(getString(R.string.type_label_description));

            // Set an EditText view to get user input
            final EditText input = new EditText(getActivity());
            alert.setView(input);

            alert.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();

                    // A blank name returns without changes. selectedlabel stays on the -2 entry,
                    // so the dismiss listener moves the spinner back to position 0.
                    if (TextUtils.isEmpty(value.toString().trim()))
                        return;

                    // A new label is created only when Label.TestaDescricao(0, value) returns
                    // false; otherwise the user is asked for another name.
                    if (Label.TestaDescricao(0, value) == false) {
                        selectedlabel = Label.CreateNewLabel(value);

                        ArrayList<String> list = new ArrayList<String>();
                        ArrayList<Label> labels = Label.List();

                        for (Label label : labels) {
                            list.add(label._description);
                        }

                        // The new label is located by description in Label.List(). The spinner
                        // then gets a fresh adapter and position i + 1. A missing description
                        // gives i = -1, which selects position 0.
                        int i = list.indexOf(selectedlabel._description);

                        splabels.setAdapter(Label.spinneradapter(getActivity()));
                        splabels.setSelection(i + 1);

                        fireTrackerEvent("Weight and Bodyfat - Label Added");

                    } else {
                        // When the name is rejected, the label is cleared and the adapter is
                        // rebuilt, which drops the spinner's placeholder selection.
                        selectedlabel = null;
                        splabels.setAdapter(Label.spinneradapter(getActivity()));
                        Toast.makeText(getActivity(),
                                R.string.enter_another_name, Toast.LENGTH_SHORT)
                                .show();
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

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox only toggles the slider that the type hid. Checking it adds that reading to
        // the next save, and unchecking it removes it again.
        if (TextUtils.equals(type, "W"))
            getView().findViewById(R.id.storewbf_bodyfat).setVisibility(isChecked == true ? View.VISIBLE : View.GONE);
        else if (TextUtils.equals(type, "BF"))
            getView().findViewById(R.id.storewbf_weight).setVisibility(isChecked == true ? View.VISIBLE : View.GONE);

    }
}
