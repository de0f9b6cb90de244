/*
 * Robolectric tests for the add-value dashboard and its entry screens, checked against the TRACKER
 * and LABELS tables read back with sql. Each test reaches a screen from the dashboard cards or
 * lists, sets sliders, dates, labels or typed values, saves or cancels, and compares the stored
 * rows or the dashboard texts with expected strings. Dates are compared as yyyy-MM-dd text, so
 * daysAgo formats the current date the same way for rows saved today.
 */
package br.com.zenlalor.bhftrackersimpleversion;

import static br.com.zenlalor.bhftrackersimpleversion.RecordsTest.exec;
import static br.com.zenlalor.bhftrackersimpleversion.RecordsTest.sql;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import br.com.quavirex.library.classes.TrackerConfig;
import br.com.quavirex.library.fragments.FragmentBMICalculator;
import br.com.quavirex.library.fragments.FragmentNewDashboard;
import br.com.quavirex.library.fragments.FragmentStoreBloodPressure;
import br.com.quavirex.library.fragments.FragmentStoreValue;

/** Jobs 4 to 8: the add-value dashboard, its lists and every entry screen. */
@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {

    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        // Uses the same text form as the DATE column, so daysAgo(0) matches a row saved for today.
        return DateFormat.format("yyyy-MM-dd", c).toString();
    }

    private static String text(RecordsTest.Ui ui, int id) {
        return ((TextView) ui.find(id)).getText().toString();
    }

    private static void waitDashboard(RecordsTest.Ui ui) {
        // The dashboard must be the top fragment with its scroll view visible, which it reaches
        // only after loading its values; the weight row opens its screen only after that load.
        ui.waitFor(() -> ui.top() instanceof FragmentNewDashboard
                && ui.find(R.id.dashboard_scroll).getVisibility() == View.VISIBLE);
    }

    private static void pickDaysAgo(RecordsTest.Ui ui, int buttonId, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        // Calendar.MONTH is passed unchanged, so months are 0-based as in every pickDate call
        // below, e.g. (2020, 2, 10) is saved as 2020-03-10.
        ui.pickDate(buttonId, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void dashboardCardsShowLastValuesAndOpenTheirScreens() {
        RecordsTest.Ui ui = new RecordsTest.Ui();
        ui.dashboard();
        // With no weight stored, the weight card shows the discover-your-ideal-weight prompt, and
        // tapping it opens the BMI calculator with Discoverweight set.
        assertEquals(ui.main.getString(R.string.Discoveryouridealweight), text(ui, R.id.dashboard_tvweight));
        ui.click(R.id.llweight);
        assertTrue(ui.top() instanceof FragmentBMICalculator);
        assertTrue(ui.top().getArguments().getBoolean("Discoverweight"));
        ui.back();
        waitDashboard(ui);

        ui.click(R.id.llbodyfatperc);                    // weight and body fat, three days ago
        ui.click(R.id.storewbf_chkother);
        pickDaysAgo(ui, R.id.storewbf_btdate, 3);
        ui.menu(R.id.menu_save);
        waitDashboard(ui);
        assertEquals("3 " + ui.main.getString(R.string.days_ago) + ":", text(ui, R.id.dashboard_tvdatelastweight));
        ui.click(R.id.llbodyfatperc);                    // body fat alone, yesterday
        pickDaysAgo(ui, R.id.storewbf_btdate, 1);
        // Body fat position 180 gives 18.0 and 185 gives 18.5, consistent with 0.1 per position.
        ui.slider(R.id.storewbf_bodyfat).setSelection(180);
        ui.menu(R.id.menu_save);
        waitDashboard(ui);
        // The goal is written straight into USERS before the next save, so the dashboard reload
        // after it shows 75 − 81 = −6.0 kg.
        exec("Update USERS set GOAL_WEIGHT = 75");
        ui.click(R.id.llweight);                         // weight today
        // Weight position 1620 gives 81.0 and 1630 gives 81.5, consistent with 0.05 per position.
        ui.slider(R.id.storewbf_weight).setSelection(1620);
        ui.menu(R.id.menu_save);
        waitDashboard(ui);
        assertEquals(ui.main.getString(R.string.today) + ":", text(ui, R.id.dashboard_tvdatelastweight));
        assertEquals("81.0 kg", text(ui, R.id.dashboard_tvlastweight));
        assertEquals("-6.0 kg", text(ui, R.id.dashboard_tvtogoalweight));
        assertEquals(ui.main.getString(R.string.yesterday) + ":", text(ui, R.id.dashboard_tvdatelastbodyfat));
        assertEquals("18.0 %", text(ui, R.id.dashboard_tvlastbodyfat));
        // Body fat has no goal, so its goal text shows not_defined.
        assertEquals(ui.main.getString(R.string.not_defined), text(ui, R.id.dashboard_tvtogoalbodyfat));

        // Position 0 of the health list opens the basal metabolic rate screen and position 0 of
        // the fitness list the resting heart rate screen, both checked by the action bar title.
        ui.item(R.id.dashboard_lvHealth, 0);
        assertTrue(ui.top() instanceof FragmentStoreValue);
        assertEquals(ui.main.getString(R.string.fit_basal_metabolic_rate), ui.main.getSupportActionBar().getTitle());
        ui.back();
        waitDashboard(ui);
        ui.item(R.id.dashboad_lvFitness, 0);
        assertEquals(ui.main.getString(R.string.RestingHeartRate), ui.main.getSupportActionBar().getTitle());
    }

    @Test
    public void weightAndBodyFatAreSavedForTheDayAndLabelOrCancelled() {
        RecordsTest.Ui ui = new RecordsTest.Ui();
        exec("Insert into LABELS (DESCRIPTION) values ('Morning')");
        ui.dashboard();
        ui.click(R.id.llbodyfatperc);
        // The body fat screen starts with weight hidden and body fat at 16.0; checking chkother
        // shows the weight slider at 80.0.
        assertEquals(View.GONE, ui.find(R.id.storewbf_weight).getVisibility());
        assertEquals("16.0", ui.slider(R.id.storewbf_bodyfat).getSelectedItem().toString());
        ui.click(R.id.storewbf_chkother);
        assertEquals(View.VISIBLE, ui.find(R.id.storewbf_weight).getVisibility());
        assertEquals("80.0", ui.slider(R.id.storewbf_weight).getSelectedItem().toString());
        ui.pickDate(R.id.storewbf_btdate, 2020, 2, 10);
        ui.slider(R.id.storewbf_weight).setSelection(1630);
        ui.slider(R.id.storewbf_bodyfat).setSelection(185);
        ((Spinner) ui.find(R.id.storewbf_splabeltrack)).setSelection(1);
        ui.menu(R.id.menu_save);
        waitDashboard(ui);
        String label = sql("Select ID from LABELS").get(0);
        // One save writes two rows, W then BF, sharing the date and the label at spinner position
        // 1, which is the only label inserted.
        assertEquals(Arrays.asList("2020-03-10 W 81.5 " + label, "2020-03-10 BF 18.5 " + label),
                sql("Select DATE, TYPE, VALUE, LABELID from TRACKER order by ID"));

        ui.click(R.id.llweight);                         // starts at the last value, body fat hidden
        assertEquals("81.5", ui.slider(R.id.storewbf_weight).getSelectedItem().toString());
        assertEquals(View.GONE, ui.find(R.id.storewbf_bodyfat).getVisibility());
        ui.slider(R.id.storewbf_weight).setSelection(1500);
        // Cancelling discards the moved slider: the dashboard is back and only the two earlier
        // rows exist.
        ui.menu(R.id.menu_cancel);
        assertTrue(ui.top() instanceof FragmentNewDashboard);
        assertEquals(2, sql("Select * from TRACKER").size());
    }

    @Test
    public void oneValueIsTypedAndSavedForTheChosenDay() {
        RecordsTest.Ui ui = new RecordsTest.Ui();
        ui.dashboard();
        ui.item(R.id.dashboard_lvHealth, 0);
        // For this type the slider input is hidden and the value is typed into the edit field.
        assertEquals(View.GONE, ui.find(R.id.storevalue_llsliderinput).getVisibility());
        ((EditText) ui.find(R.id.storevalue_edvalue)).setText("1500");
        ui.pickDate(R.id.storevalue_btdate, 2020, 0, 2);
        ui.menu(R.id.menu_save);
        assertTrue(ui.top() instanceof FragmentNewDashboard);
        assertEquals(Arrays.asList("2020-01-02 HEALTH_BMR 1500.0"), sql("Select DATE, TYPE, VALUE from TRACKER"));
    }

    @Test
    public void chosenDayAndLabelSurviveRotation() {
        RecordsTest.Ui ui = new RecordsTest.Ui();
        exec("Insert into LABELS (DESCRIPTION) values ('Rest')");
        ui.dashboard();
        ui.item(R.id.dashboard_lvHealth, 0);
        ((EditText) ui.find(R.id.storevalue_edvalue)).setText("1500");
        ui.pickDate(R.id.storevalue_btdate, 2020, 0, 2);
        ((Spinner) ui.find(R.id.storevalue_splabeltrack)).setSelection(1);
        // Idling before rotate lets the spinner's posted selection run, so the chosen label is
        // part of the state kept across the rotation.
        ui.idle();
        ui.rotate();
        // Saving after the rotation must still use 2020-01-02 and the Rest label.
        ui.menu(R.id.menu_save);
        assertEquals(Arrays.asList("2020-01-02 HEALTH_BMR 1500.0 " + sql("Select ID from LABELS").get(0)),
                sql("Select DATE, TYPE, VALUE, LABELID from TRACKER"));
    }

    /** Picks the spinner's "new label" entry, then cancels its dialog or saves a blank name. */
    private static void dropNewLabel(RecordsTest.Ui ui, int spinnerId, boolean blank) {
        Spinner sp = (Spinner) ui.find(spinnerId);
        // The last adapter entry is the one that opens the new-label dialog.
        sp.setSelection(sp.getAdapter().getCount() - 1);
        RecordsTest.Ui.idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A single space serves as the blank name; the dialog's view is cast to EditText to type
        // it.
        if (blank) ((EditText) shadowOf(d).getView()).setText(" ");
        d.getButton(blank ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        RecordsTest.Ui.idle();
    }

    @Test
    public void newLabelCancelledOrBlankIsNotSavedAsLabel() {
        RecordsTest.Ui ui = new RecordsTest.Ui();
        ui.dashboard();
        ui.click(R.id.llbodyfatperc);
        dropNewLabel(ui, R.id.storewbf_splabeltrack, false);
        ui.menu(R.id.menu_save);
        waitDashboard(ui);
        ui.click(R.id.llblood_tracker);
        ui.click(R.id.llbloodpressure_tracker);
        dropNewLabel(ui, R.id.storebloopressure_splabeltrack, true);
        ui.menu(R.id.menu_save);
        ui.item(android.R.id.list, 6);
        ((EditText) ui.find(R.id.storevalue_edvalue)).setText("95");
        dropNewLabel(ui, R.id.storevalue_splabeltrack, false);
        ui.menu(R.id.menu_save);
        // Five rows: one BF from the body fat screen, three from blood pressure and one glucose
        // value.
        assertEquals(5, sql("Select * from TRACKER").size());
        assertEquals(Arrays.asList(), sql("Select TYPE from TRACKER where LABELID = -2"));
    }

    @Test
    public void emptyNonNumericAndZeroInputAreRefused() {
        RecordsTest.Ui ui = new RecordsTest.Ui();
        ui.dashboard();
        ui.item(R.id.dashboad_lvFitness, 1);
        for (String input : new String[]{"", "abc", "0", "0.00"}) {
            // The toast is reset each round so the latest toast belongs to this input, and the
            // input string is the assertion message, so a failing case names itself.
            ShadowToast.reset();
            ((EditText) ui.find(R.id.storevalue_edvalue)).setText(input);
            ui.menu(R.id.menu_save);
            assertEquals(input, ui.main.getString(R.string.enter_valid_value), ShadowToast.getTextOfLatestToast());
            assertTrue(ui.top() instanceof FragmentStoreValue);
        }
        // None of the four inputs was stored.
        assertEquals(0, sql("Select * from TRACKER").size());
    }

    @Test
    public void sameDaySaveReplacesAndEditReplacesTheEditedEntry() {
        RecordsTest.Ui ui = new RecordsTest.Ui();
        ui.dashboard();
        ui.click(R.id.llblood_tracker);
        // Both saves are for the same type on the same day; the second replaces the first, leaving
        // one row at 100.
        for (String value : new String[]{"95", "100"}) {   // twice in a row, after the list was shown
            ui.item(android.R.id.list, 6);
            ((EditText) ui.find(R.id.storevalue_edvalue)).setText(value);
            ui.menu(R.id.menu_save);
        }
        assertEquals(Arrays.asList(daysAgo(0) + " GLU 100.0"), sql("Select DATE, TYPE, VALUE from TRACKER"));

        ui.home();
        ui.menu(R.id.menu_records_by_all);
        ui.waitTable();
        ui.table().performItemClick(null, 0, 0);
        RecordsTest.Ui.idle();
        // Opening the row from the records table shows the stored 100 as the field's hint.
        assertEquals("100", ((EditText) ui.find(R.id.storevalue_edvalue)).getHint().toString());
        ((EditText) ui.find(R.id.storevalue_edvalue)).setText("110");
        ui.pickDate(R.id.storevalue_btdate, 2020, 4, 5);
        // Saving with a new date moves the entry to 2020-05-05 with 110 instead of adding a row.
        ui.menu(R.id.menu_save);
        ui.waitTable();
        assertEquals(Arrays.asList("2020-05-05 GLU 110.0"), sql("Select DATE, TYPE, VALUE from TRACKER"));
        assertTrue(ui.rows().get(0).startsWith("Glucose|110.0| mg/dL|May 5, 2020"));
    }

    @Test
    public void bloodPressureStoresThreeValuesForTheDayAndLabel() {
        RecordsTest.Ui ui = new RecordsTest.Ui();
        exec("Insert into LABELS (DESCRIPTION) values ('Rest')");
        ui.dashboard();
        ui.click(R.id.llblood_tracker);
        ui.click(R.id.llbloodpressure_tracker);
        assertTrue(ui.top() instanceof FragmentStoreBloodPressure);
        assertEquals("120.0", ui.slider(R.id.storebloopressure_inc_sys).getSelectedItem().toString());
        assertEquals("80.0", ui.slider(R.id.storebloopressure_inc_dia).getSelectedItem().toString());
        assertEquals("60.0", ui.slider(R.id.storebloopressure_inc_pulse).getSelectedItem().toString());
        // Positions 13, 9 and 72 store 130, 90 and 72: systolic and diastolic in steps of 10,
        // pulse in steps of 1, matching defaults 120, 80 and 60.
        ui.slider(R.id.storebloopressure_inc_sys).setSelection(13);
        ui.slider(R.id.storebloopressure_inc_dia).setSelection(9);
        ui.slider(R.id.storebloopressure_inc_pulse).setSelection(72);
        ui.pickDate(R.id.storebloopressure_btdate, 2020, 0, 3);
        ((Spinner) ui.find(R.id.storebloopressure_splabeltrack)).setSelection(1);
        ui.menu(R.id.menu_save);
        String label = sql("Select ID from LABELS").get(0);
        // The three readings are three rows in this order, sharing the date and the label.
        assertEquals(Arrays.asList("2020-01-03 HEALTH_BP_SYS 130.0 " + label, "2020-01-03 HEALTH_BP_DIA 90.0 " + label,
                        "2020-01-03 HEALTH_BP_PULSE_R 72.0 " + label),
                sql("Select DATE, TYPE, VALUE, LABELID from TRACKER order by ID"));
    }

    @Test
    public void listsOpenTheEntryScreenOfEachType() {
        RecordsTest.Ui ui = new RecordsTest.Ui();
        ui.dashboard();
        // Each path is the clicks leading from the dashboard to one list; every item of every list
        // is opened in turn.
        int[][] paths = {{R.id.llblood_tracker}, {R.id.llbody_measurements, R.id.llmeasure_circunferences},
                {R.id.llbody_measurements, R.id.llmeasure_skinfolds}, {R.id.llbody_measurements, R.id.llmeasure_bones},
                {R.id.llfitness_workouts}};
        int screens = 0;
        for (int[] path : paths) {
            for (int id : path) ui.click(id);
            ListView list = (ListView) ui.find(android.R.id.list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                String title = ((TrackerConfig) list.getAdapter().getItem(i))._title;
                ui.item(android.R.id.list, i);
                assertTrue(title, ui.top() instanceof FragmentStoreValue);
                assertEquals(title, ui.main.getSupportActionBar().getTitle());
                assertEquals(title, text(ui, R.id.storevalue_tvtitlevalue));
                ui.back();
                screens++;
            }
            // Backs out once per click in the path, then waits for the dashboard before the next
            // path.
            for (int id : path) ui.back();
            waitDashboard(ui);
        }
        // 34 screens: 7 blood, 15 circumference, 8 skinfold, 2 bone and 2 workout entries, in path
        // order.
        assertEquals(7 + 15 + 8 + 2 + 2, screens);
    }
}
