/*
 * Drives the labels screen and the BMI calculator through the real activity, using the side menu,
 * options menu and dialog helpers that the test inherits from SideMenuDriver. Labels are created
 * from the body-fat entry screen's spinner, then renamed and deleted on the labels list, and the
 * results are checked in the widgets and in the TRACKER table. The calculator is exercised in two
 * modes: opened from the side menu it shows the BMI live as fields are typed, while opened from
 * the weight tile it waits for a calculate button and then saves the user profile and a weight. A
 * final test uses SQLite triggers to force label writes to fail.
 */
package br.com.zenlalor.bhftrackersimpleversion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.quavirex.library.classes.Label;
import br.com.quavirex.library.classes.User;
import br.com.quavirex.library.classesDB.BancoLocal;


/** Jobs 9 (labels) and 12 (BMI calculator), through NewMain's side menu, menus and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class LabelsAndBmiTest extends SideMenuDriver {
    /**
     * Reads a TextView's current text by id from the activity.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Types name into the open dialog's field and presses its button. */
    private void answer(String name, int button) {
        // Takes whichever dialog was shown last, so the click that opens the dialog must already
        // have run and been idled.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A null name leaves the field as it is, for cases that only press a button such as
        // delete.
        if (name != null) ((EditText) shadowOf(d).getView()).setText(name);
        d.getButton(button).performClick();
        // Runs the queued main-looper work so the button's effects are visible to the next
        // assertion.
        idle();
    }

    /** Body-fat entry screen from the dashboard; its label spinner's last row is "new label". */
    private Spinner openEntry() {
        menu(R.id.menu_addvalue);
        main.findViewById(R.id.llbodyfatperc).performClick();
        idle();
        return (Spinner) main.findViewById(R.id.storewbf_splabeltrack);
    }

    private void newLabel(Spinner sp, String name) {
        // Picking the last row is what opens the name dialog that answer fills in.
        sp.setSelection(sp.getAdapter().getCount() - 1);
        idle();
        answer(name, AlertDialog.BUTTON_POSITIVE);
    }

    private ListView openLabels() {
        sideMenu(R.id.llconfig_lables);
        return (ListView) main.findViewById(android.R.id.list);
    }

    private String labelRows(ListView lv) {
        StringBuilder s = new StringBuilder();
        // Builds each row from the adapter rather than reading laid-out children, and expects
        // every row view to be a TextView.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            s.append(((TextView) lv.getAdapter().getView(i, null, lv)).getText()).append(';');
        }
        return s.toString();
    }

    @Test
    public void labelCreatedOnEntryThenRenamedAndDeletedOnLabelsScreen() {
        Spinner sp = openEntry();
        newLabel(sp, "Gym");
        assertEquals("Gym", sp.getSelectedItem().toString());
        // Saving stores the entry with the screen's preset value, which the query below reads as
        // 16.0 although no value was typed.
        menu(R.id.menu_save);

        ListView lv = openLabels();
        assertEquals("Gym;", labelRows(lv));
        // Tapping a row opens its name dialog, and the positive button renames the label.
        lv.performItemClick(null, 0, 0);
        idle();
        answer("Morning", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Morning;", labelRows(lv));

        lv.performItemClick(null, 0, 0);
        idle();
        // The neutral button of the same dialog deletes the label.
        answer(null, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, lv.getAdapter().getCount());
        // Queries the table directly to prove the entry survives the deletion with its label id
        // cleared.
        Cursor c = BancoLocal.getInstance().db().rawQuery("Select VALUE, LABELID from TRACKER where TYPE = 'BF'", null);
        assertTrue(c.moveToFirst());
        assertEquals(16.0, c.getDouble(0), 0.001);
        assertTrue("entry loses the deleted label", c.isNull(1));
        c.close();
    }

    @Test
    public void labelNamesThatExistInAnyCaseOrAreBlankAreRefused() {
        Spinner sp = openEntry();
        newLabel(sp, "Gym");
        newLabel(sp, "Beach");
        // "gYM" matches "Gym" when case is ignored, so it is refused with a toast and the spinner
        // falls back to the no-label row.
        newLabel(sp, "gYM");
        assertEquals(main.getString(R.string.enter_another_name), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.no_label), sp.getSelectedItem().toString());
        ShadowToast.reset();
        // A name of only spaces is refused without any toast.
        newLabel(sp, "   ");
        assertEquals(0, ShadowToast.shownToastCount());
        // Four rows means neither refused name added a row.
        assertEquals(4, sp.getAdapter().getCount());
        // Cancelling drops the entry, but the labels already exist because they were stored when
        // named.
        menu(R.id.menu_cancel);

        ListView lv = openLabels();
        assertEquals("Gym;Beach;", labelRows(lv));
        lv.performItemClick(null, 0, 0);
        idle();
        answer("BEACH", AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.enter_another_name), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        lv.performItemClick(null, 0, 0);
        idle();
        answer(" ", AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, ShadowToast.shownToastCount());
        lv.performItemClick(null, 0, 0);
        idle();
        answer("GYM", AlertDialog.BUTTON_POSITIVE);
        // Renaming a label to its own name in a different case is allowed.
        assertEquals("its own name in another case is no clash", "GYM;Beach;", labelRows(lv));
    }

    @Test
    public void bmiCalculatorShowsBmiLiveAndConvertsUnits() {
        sideMenu(R.id.llconfig_bmicalculator);
        assertEquals(main.getString(R.string.BMICalculator), main.getSupportActionBar().getTitle());
        View result = main.findViewById(R.id.bmicalc_llbmi);
        assertEquals(View.INVISIBLE, result.getVisibility());
        type(R.id.bmicalc_edheight, "1.75");
        type(R.id.bmicalc_edweight, "81.5");
        assertEquals(View.VISIBLE, result.getVisibility());
        // 81.5 / (1.75 × 1.75) = 81.5 / 3.0625 ≈ 26.612, shown with two decimals.
        assertEquals("26.61", text(R.id.bmicalc_tvbmi));
        assertEquals(main.getString(R.string.BMI_2), text(R.id.bmicalc_tvclassification));
        assertEquals(main.getResources().getColor(R.color.BMI_2),
                ((ColorDrawable) main.findViewById(R.id.bmicalc_tvcolorbmi).getBackground()).getColor());
        // The weight range for this height is shown in whole kilograms.
        assertEquals("57 kg", text(R.id.bmicalc_tvminweight));
        assertEquals("76 kg", text(R.id.bmicalc_tvmaxweight));

        main.findViewById(R.id.bmicalc_lluser_units).performClick();
        idle();
        // Item 1 switches to imperial units and converts the typed fields in place: 1.75 / 0.3048
        // ≈ 5.74 and 81.5 × 2.2 = 179.3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("5.74", text(R.id.bmicalc_edheight));
        assertEquals("179.3", text(R.id.bmicalc_edweight));
        assertEquals("lbs", text(R.id.bmicalc_tvweightunit));
        // The BMI moves from 26.61 to 26.54, so it is recomputed from the converted, rounded
        // fields.
        assertEquals("26.54", text(R.id.bmicalc_tvbmi));
        assertEquals("125 lbs", text(R.id.bmicalc_tvminweight));

        // Clearing either field hides the result panel again.
        type(R.id.bmicalc_edweight, "");
        assertEquals(View.INVISIBLE, result.getVisibility());
        // The unit picked in the calculator is not stored on user 1.
        assertEquals(0, User.get_userunit(1));
    }

    @Test
    public void bmiUnitsDialogStillConvertsAfterRotation() {
        sideMenu(R.id.llconfig_bmicalculator);
        type(R.id.bmicalc_edheight, "1.75");
        type(R.id.bmicalc_edweight, "81.5");
        main.findViewById(R.id.bmicalc_lluser_units).performClick();
        idle();
        // The units dialog is left open across the rotation, and choosing from it afterwards must
        // still convert the fields.
        rotate();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("179.3", text(R.id.bmicalc_edweight));
        assertEquals("lbs", text(R.id.bmicalc_tvweightunit));
    }

    @Test
    public void discoverWeightNeedsBirthDateThenSavesUserAndWeight() throws InterruptedException {
        menu(R.id.menu_addvalue);
        main.findViewById(R.id.llweight).performClick();
        idle();
        type(R.id.bmicalc_edheight, "1.75");
        type(R.id.bmicalc_edweight, "81.5");
        // When opened from the weight tile, nothing is calculated until the calculate button is
        // pressed, and that button reveals the goal section.
        assertEquals("no live result in discover mode", View.INVISIBLE, main.findViewById(R.id.bmicalc_llbmi).getVisibility());
        main.findViewById(R.id.bmicalc_btcalculate).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bmicalc_llgoal).getVisibility());
        type(R.id.bmicalc_edgoalweight, "75");
        ((Spinner) main.findViewById(R.id.bmicalc_spsex)).setSelection(1);
        idle();

        // Saving without a birth date is refused with a toast, and the goal weight stays 0.
        main.findViewById(R.id.bmicalc_btsavegoal).performClick();
        idle();
        assertEquals(main.getString(R.string.set_your_birth_date), ShadowToast.getTextOfLatestToast());
        assertEquals(0.0, User.Instanciar(1)._goalweight, 0);

        main.findViewById(R.id.bmicalc_btabirthdate).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 5 is June; Date.getYear counts from 1900, which
        // gives the 90 checked below.
        picker.updateDate(1990, 5, 15);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        main.findViewById(R.id.bmicalc_btsavegoal).performClick();
        idle();

        User user = User.Instanciar(1);
        assertEquals(75.0, user._goalweight, 0);
        assertEquals(1.75, user._height, 0);
        // Spinner position 1 is stored as sex "2".
        assertEquals("2", user._sex);
        assertEquals(0, user._userunit);
        assertEquals(90, user._birthdate.getYear());
        AlertDialog congrats = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.congratulations), shadowOf(congrats).getTitle().toString());
        congrats.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the congratulations dialog removes the calculator fragment.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("fragmentBmiCalculator"));
        // Polls for up to 300 × 10 ms until the dashboard is visible again before reading the last
        // weight.
        for (int i = 0; i < 300 && main.findViewById(R.id.dashboard_scroll).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);   // the dashboard reloads
            idle();
        }
        assertEquals("81.5 kg", text(R.id.dashboard_tvlastweight));
    }

    @Test
    public void failedLabelSaveOrDeleteEndsItsTransaction() {
        Label label = Label.CreateNewLabel("Gym");
        SQLiteDatabase db = BancoLocal.getInstance().db();
        // These triggers abort every update and delete on LABELS.
        db.execSQL("Create Trigger nolabelupdate Before Update On LABELS Begin Select RAISE(ABORT, 'refused'); End");
        db.execSQL("Create Trigger nolabeldelete Before Delete On LABELS Begin Select RAISE(ABORT, 'refused'); End");
        label._description = "Run";
        // Persistir and Excluir must not throw here, and inTransaction staying false shows each
        // failed write closed its transaction.
        label.Persistir();
        assertFalse(db.inTransaction());
        label.Excluir();
        assertFalse(db.inTransaction());
    }
}
