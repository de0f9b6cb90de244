/*
 * Robolectric tests that drive the NewMain activity through its menus, lists, sliders and date
 * picker to check the records table. They cover the header and row count for each view menu, the
 * change, BMI and fat/lean lines of weight rows, the view choice kept across starts, deleting
 * ticked rows or the row menu's entry, and a table that keeps its rows after rotation. The nested
 * Ui helper holds one activity controller, and every step the tests take on the screen goes
 * through it. Each action drains the main looper, and waits that poll a condition also sleep
 * between drains so loading can finish. Results are checked both in the drawn rows and in the
 * database, through exec and sql on BancoLocal's shared instance.
 */
package br.com.zenlalor.bhftrackersimpleversion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.com.quavirex.library.classesDB.BancoLocal;
import br.com.quavirex.library.fragments.FragmentEvolutionTable;
import br.com.quavirex.library.fragments.FragmentStoreValue;

/** Jobs 2 and 3: the records table, its views, the change/BMI/fat-lean lines and deleting. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /** Drives NewMain as a user does: menus, clicks, sliders, date picker. Used by EntryScreensTest too. */
    static class Ui {
        /**
         * The controller is built and taken through setup when Ui is created; rotate swaps the
         * activity behind it, so main must be read again from ctl afterwards.
         */
        final ActivityController<NewMain> ctl = Robolectric.buildActivity(NewMain.class).setup();
        NewMain main = ctl.get();

        /**
         * Leaves the screen ready for a test: if the latest dialog is showing it is closed with
         * its positive button, and construction returns only once the dashboard has loaded, so
         * rows can be read at once.
         */
        Ui() {
            // the platform's clock (DateUtils.isToday) starts at 1970 under Robolectric
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
            AlertDialog whatsnew = ShadowAlertDialog.getLatestAlertDialog();
            if (whatsnew != null && whatsnew.isShowing()) whatsnew.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitTable();
        }

        /**
         * Runs every task queued on the main looper; helpers call it after each click or menu so
         * fragment changes and list updates are applied before the next step.
         */
        static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

        /**
         * Polls up to 500 times, draining the looper and then sleeping 10 ms, so at most about
         * five seconds are spent sleeping; a condition already true returns after one drain with
         * no sleep.
         */
        void waitFor(BooleanSupplier done) {
            for (int i = 0; i < 500; i++) {
                idle();
                if (done.getAsBoolean()) return;
                try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
            }
            // Failing here stops a test from going on with a half-loaded screen.
            fail("screen did not settle");
        }

        /**
         * A fresh menu is built and passed through the activity's create and prepare callbacks
         * each time, so the item selected carries the state the activity gives it for the current
         * screen.
         */
        void menu(int id) {
            MenuBuilder m = new MenuBuilder(main);
            main.onCreatePanelMenu(0, m);
            main.onPreparePanel(0, null, m);
            main.onMenuItemSelected(0, m.findItem(id));
            idle();
        }

        /**
         * Only onCreatePanelMenu runs here, with no prepare step, so this reads the checked state
         * the activity sets while creating the menu.
         */
        boolean checked(int id) {
            MenuBuilder m = new MenuBuilder(main);
            main.onCreatePanelMenu(0, m);
            return m.findItem(id).isChecked();
        }

        Fragment frag(String tag) { return main.getSupportFragmentManager().findFragmentByTag(tag); }
        View view(String tag) { return frag(tag).getView(); }
        /**
         * top is whatever fragment fills the content container, so find, click and item look only
         * inside the screen on top, not in the dashboard behind it.
         */
        Fragment top() { return main.getSupportFragmentManager().findFragmentById(R.id.fragcontent_container); }
        View find(int id) { return top().getView().findViewById(id); }
        void click(int id) { find(id).performClick(); idle(); }
        /**
         * Taps a list row by passing the position as both position and id, with no row view.
         */
        void item(int listId, int position) { ((ListView) find(listId)).performItemClick(null, position, position); idle(); }

        void back() { main.onBackPressed(); idle(); }
        void rotate() { ctl.recreate(); main = ctl.get(); idle(); }
        /**
         * Goes back one step at a time until the back stack is empty, then waits for the dashboard
         * to finish loading again.
         */
        void home() { while (main.getSupportFragmentManager().getBackStackEntryCount() > 0) back(); waitTable(); }

        void waitTable() {
            // The table counts as ready once the dashboard's progress view is GONE; this is used
            // after every view change because the reload may not end within one drain.
            waitFor(() -> view("FragmentDashBoard").findViewById(R.id.progress).getVisibility() == View.GONE);
        }

        void dashboard() {
            menu(R.id.menu_addvalue);
            waitFor(() -> find(R.id.dashboard_scroll).getVisibility() == View.VISIBLE);
        }

        /**
         * Depth-first search that checks the root before its children and returns the first view
         * whose text equals t exactly, or null when none does.
         */
        static View withText(View v, String t) {
            if (v instanceof TextView && t.equals(((TextView) v).getText().toString())) return v;
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), t);
                if (f != null) return f;
            }
            return null;
        }

        String header() { return ((TextView) view("FragmentDashBoard").findViewById(R.id.evolution_tvtrackertype)).getText().toString(); }
        ListView table() { return (ListView) view("FragmentDashBoard").findViewById(android.R.id.list); }

        /** The visible texts of each table row, as the list draws them. */
        List<String> rows() {
            ListView lv = table();
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                // Each row is built fresh from the adapter with no recycled view; a row whose
                // first text is still empty renders as "|80.0| kg|…", so the wait repeats until
                // that first text is filled before the row is read.
                final View row = lv.getAdapter().getView(i, null, lv);
                waitFor(() -> !text(row).startsWith("|"));
                rows.add(text(row));
            }
            return rows;
        }

        /**
         * Visible texts are joined in layout order, each followed by "|", and hidden subtrees add
         * nothing; a CheckBox is a TextView but is excluded, and since it has no children it adds
         * nothing, so a row reads like Weight|80.0| kg|….
         */
        static String text(View v) {
            if (v.getVisibility() != View.VISIBLE) return "";
            if (v instanceof TextView && !(v instanceof CheckBox)) return ((TextView) v).getText() + "|";
            StringBuilder b = new StringBuilder();
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
            return b.toString();
        }

        /**
         * Months are zero-based as DatePickerDialog takes them, so 0 is January; the date is set
         * on the latest dialog and confirmed with its positive button.
         */
        void pickDate(int buttonId, int y, int m, int d) {
            click(buttonId);
            DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
            dialog.updateDate(y, m, d);
            dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            idle();
        }

        /**
         * A slider id may name the Gallery itself or a layout holding one under
         * ruleslider_gallery.
         */
        Gallery slider(int id) {
            View v = find(id);
            return (Gallery) (v instanceof Gallery ? v : v.findViewById(R.id.ruleslider_gallery));
        }

        /** Weight, and body fat by the checkbox when bf > 0, on a chosen day (the user needs a weight or goal). */
        void enterWeight(int y, int m, int d, double w, double bf) {
            dashboard();
            click(R.id.llweight);
            if (bf > 0) {
                click(R.id.storewbf_chkother);
                // The position is the value over its step, rounded: 20 % with steps of 0.1 selects
                // item 200, and rounding keeps 0.3 / 0.1 = 2.9999999999999996 at 3 rather than
                // truncating to 2.
                slider(R.id.storewbf_bodyfat).setSelection((int) Math.round(bf / 0.1));
            }
            pickDate(R.id.storewbf_btdate, y, m, d);
            // Weight steps by 0.05, so 80 kg selects item 1600.
            slider(R.id.storewbf_weight).setSelection((int) Math.round(w / 0.05));
            menu(R.id.menu_save);
            // Returning to the dashboard lets the next entry or view change start from the table.
            home();
        }
    }

    @Test
    public void viewsRedrawTheTableAndATapOpensTheEntry() {
        Ui ui = new Ui();
        // A goal weight is set first, since the weight screen needs a weight or a goal.
        exec("Update USERS set GOAL_WEIGHT = 75");
        // Weight 80 with body fat 20 on Jan 1, 2020; with the glucose entry below, three records
        // exist in all.
        ui.enterWeight(2020, 0, 1, 80, 20);
        ui.dashboard();
        ui.click(R.id.llblood_tracker);
        // Row 6 of the health list opens the entry that the Health view below shows as Glucose.
        ui.item(android.R.id.list, 6);
        ((EditText) ui.find(R.id.storevalue_edvalue)).setText("95");
        ui.menu(R.id.menu_save);
        ui.home();

        ui.menu(R.id.menu_records_by_all);
        ui.waitTable();
        assertEquals(ui.main.getString(R.string.All_records), ui.header());
        // All shows each of the three records: weight, body fat and glucose.
        assertEquals(3, ui.rows().size());
        ui.menu(R.id.menu_records_by_health);
        ui.waitTable();
        assertEquals(ui.main.getString(R.string.Health), ui.header());
        assertEquals(1, ui.rows().size());
        assertTrue(ui.rows().get(0).startsWith("Glucose|95.0| mg/dL|"));
        ui.menu(R.id.menu_records_by_fitness);
        ui.waitTable();
        // No record is of a fitness type, so the list is empty and its empty view shows.
        assertEquals(0, ui.rows().size());
        assertEquals(View.VISIBLE, ui.view("FragmentDashBoard").findViewById(android.R.id.empty).getVisibility());
        ui.menu(R.id.menu_records_by_resume);
        ui.waitTable();
        assertEquals(ui.main.getString(R.string.resume), ui.header());
        List<String> resume = ui.rows();
        // Resume gives one row per type, with a count such as "1 record".
        assertEquals(3, resume.size());
        assertTrue(resume.toString(), resume.contains("Weight|80.0| kg|Jan 1, 2020 - Wednesday|1 record|"));

        ui.menu(R.id.menu_records_by_body);
        ui.waitTable();
        assertEquals(ui.main.getString(R.string.Body), ui.header());
        List<String> body = ui.rows();
        assertEquals(2, body.size());
        // The test does not fix the order of the weight and fat rows, so w is the index of the
        // weight row and 1 - w is the fat row.
        int w = body.get(0).startsWith("Weight|80.0| kg|") ? 0 : 1;
        assertTrue(body.get(1 - w).startsWith("Body fat %|20.0| %|"));
        // Tapping the weight row opens the store-value screen in edit mode, titled Weight, with
        // its slider on the stored 80.0.
        ui.table().performItemClick(null, w, w);
        Ui.idle();
        assertTrue(ui.top() instanceof FragmentStoreValue);
        assertTrue(ui.top().getArguments().getBoolean("Edit"));
        assertEquals("Weight", ui.main.getSupportActionBar().getTitle());
        assertEquals("80.0", ui.slider(R.id.storevalue_numbersgallery).getSelectedItem().toString());
    }

    @Test
    public void weightRowsShowChangeToThePreviousEntryBmiAndFatLean() {
        Ui ui = new Ui();
        // A height of 1.8 gives the BMI divisor 1.8 × 1.8 = 3.24.
        exec("Update USERS set HEIGHT = 1.8, GOAL_WEIGHT = 75");
        ui.enterWeight(2020, 0, 1, 80, 20);
        ui.enterWeight(2020, 0, 5, 82, 0);
        ui.enterWeight(2020, 0, 9, 78, 0);
        ui.menu(R.id.menu_records_by_body);
        ui.waitTable();
        List<String> rows = ui.rows();
        // Four rows: three weights plus the Jan 1 body fat.
        assertEquals(4, rows.size());
        // newest first; each change is against the entry just before it
        assertTrue(rows.get(0), rows.get(0).startsWith("Weight|78.0| kg|Jan 9, 2020 - Thursday|-4.0 kg|BMI: 24.07 ("));
        // +2.0 is 82 − 80, and BMI 82 / 3.24 ≈ 25.31; the row above has −4.0 = 78 − 82 and 78 /
        // 3.24 ≈ 24.07.
        assertTrue(rows.get(1), rows.get(1).startsWith("Weight|82.0| kg|Jan 5, 2020 - Sunday|+2.0 kg|BMI: 25.31 ("));
        // Jan 5 has no body fat entry, so its row has no fat or lean mass lines.
        assertFalse(rows.get(1), rows.get(1).contains("mass"));
        // The two Jan 1 rows may come in either order, so the weight row is picked by its label.
        String first = rows.get(2).startsWith("Weight") ? rows.get(2) : rows.get(3);
        // The oldest weight has no earlier entry, so no change line comes before its BMI, 80 /
        // 3.24 ≈ 24.69.
        assertTrue(first, first.startsWith("Weight|80.0| kg|Jan 1, 2020 - Wednesday|BMI: 24.69 ("));
        // The same day's 20 % body fat gives 80 × 0.20 = 16.0 kg of fat and 80 − 16 = 64.0 kg of
        // lean mass.
        assertTrue(first, first.endsWith("|Body fat weight: 16.0 kg|Lean body mass: 64.0 kg|"));
    }

    @Test
    public void viewChoiceIsCheckedAndKeptAcrossStarts() {
        Ui ui = new Ui();
        // On a fresh start the resume view is the checked one.
        assertTrue(ui.checked(R.id.menu_records_by_resume));
        ui.menu(R.id.menu_records_by_health);
        ui.waitTable();
        assertTrue(ui.checked(R.id.menu_records_by_health));
        assertFalse(ui.checked(R.id.menu_records_by_resume));
        // The first activity is destroyed before a second is built, so the Health choice must
        // outlive the activity to be seen again.
        ui.ctl.pause().stop().destroy();

        Ui again = new Ui();
        assertEquals(again.main.getString(R.string.Health), again.header());
        assertTrue(again.checked(R.id.menu_records_by_health));
    }

    @Test
    public void tickedRowsAreDeletedFromTableAndDatabase() {
        Ui ui = new Ui();
        exec("Update USERS set GOAL_WEIGHT = 75");
        ui.enterWeight(2020, 0, 1, 80, 20);
        ui.enterWeight(2020, 0, 5, 82, 0);
        // Three records: weight and body fat on Jan 1 and weight on Jan 5.
        ui.menu(R.id.menu_records_by_all);
        ui.waitTable();
        List<String> before = ui.rows();
        assertEquals(3, before.size());
        ListView lv = ui.table();
        // The first two rows are ticked through views built fresh from the adapter, the same way
        // rows() builds them.
        for (int i = 0; i < 2; i++)
            lv.getAdapter().getView(i, null, lv).findViewById(R.id.tracksimpleitem_checkbox).performClick();
        Ui.idle();
        View decor = ui.main.getWindow().getDecorView();
        assertNotNull(Ui.withText(decor, "2 " + ui.main.getString(R.string.records)));
        ui.rows();   // rows drawn again (scrolling, a redraw) are not counted again
        assertNotNull(Ui.withText(decor, "2 " + ui.main.getString(R.string.records)));
        Ui.withText(decor, ui.main.getString(R.string.delete)).performClick();
        Ui.idle();
        // Only the third row is left, and the single value left in the database appears in it
        // between separators.
        assertEquals(before.subList(2, 3), ui.rows());
        List<String> left = sql("Select VALUE from TRACKER");
        assertEquals(1, left.size());
        // sql prints REAL columns through getDouble, so 80 reads as 80.0, matching the table's
        // text.
        assertTrue(before.get(2).contains("|" + left.get(0) + "|"));
    }

    @Test
    public void deleteFromTheRowMenuRemovesTheChosenEntryOrTheDaysEntries() throws Exception {
        Ui ui = new Ui();
        exec("Update USERS set GOAL_WEIGHT = 75");
        ui.enterWeight(2020, 0, 1, 80, 0);
        ui.enterWeight(2020, 0, 5, 82, 0);
        ui.enterWeight(2020, 0, 9, 78, 0);
        ui.menu(R.id.menu_records_by_body);
        ui.waitTable();
        FragmentEvolutionTable table = (FragmentEvolutionTable) ui.frag("FragmentDashBoard");
        // A lone menu item with id -2 is passed straight to onMenuItemClick as the row menu's
        // delete.
        MenuItem delete = new com.actionbarsherlock.internal.view.menu.MenuBuilder(ui.main).add(0, -2, 0, "");
        // the row menu's delete for the chosen entry (nothing in the app chooses one yet): Jan 5
        Field chosen = FragmentEvolutionTable.class.getDeclaredField("Selectedtracker");
        chosen.setAccessible(true);
        // The body table is newest first, so row 1 is the Jan 5 entry of 82.
        chosen.set(table, ui.table().getAdapter().getItem(1));
        table.onMenuItemClick(delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        // Only the chosen entry goes, leaving 78 and 80, newest first.
        assertEquals(List.of("78.0", "80.0"), sql("Select VALUE from TRACKER order by DATE desc"));
        // with no chosen entry: all entries of the first row's day, named in the title
        chosen.set(table, null);
        table.onMenuItemClick(delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Jan 9, 2020 - Thursday", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        // The day of the first row, Jan 9, loses its 78 entry, leaving only the Jan 1 weight.
        assertEquals(List.of("80.0"), sql("Select VALUE from TRACKER"));
        assertEquals(1, ui.rows().size());
    }

    @Test
    public void aTableKeepsItsOwnRowsAfterAnotherWindowLoadsAndARotation() {
        Ui ui = new Ui();
        exec("Update USERS set GOAL_WEIGHT = 75");
        ui.enterWeight(2020, 0, 1, 80, 0);
        ui.menu(R.id.menu_records_by_body);
        ui.waitTable();
        // A second activity loads the resume view while the first still shows Body; after
        // rotating, the first must still show its own header and rows.
        Ui other = new Ui();
        other.menu(R.id.menu_records_by_resume);
        other.waitTable();
        ui.rotate();
        ui.waitTable();
        assertEquals(ui.main.getString(R.string.Body), ui.header());
        // Row 0 is the only body row, the 80 kg weight.
        ui.table().performItemClick(null, 0, 0);
        Ui.idle();
        assertTrue(ui.top() instanceof FragmentStoreValue);
        assertEquals("80.0", ui.slider(R.id.storevalue_numbersgallery).getSelectedItem().toString());
    }

    /**
     * Runs raw SQL on the shared database; the tests use it to set user fields before entering
     * values.
     */
    static void exec(String update) { BancoLocal.getInstance().db().execSQL(update); }

    /**
     * Each result row becomes its columns joined by single spaces; REAL columns go through
     * getDouble so they print as Java doubles, and other types come back as getString gives them.
     */
    static List<String> sql(String query) {
        Cursor c = BancoLocal.getInstance().db().rawQuery(query, null);
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) b.append(i > 0 ? " " : "").append(c.getType(i) == Cursor.FIELD_TYPE_FLOAT ? String.valueOf(c.getDouble(i)) : c.getString(i));
            out.add(b.toString());
        }
        c.close();
        return out;
    }
}
