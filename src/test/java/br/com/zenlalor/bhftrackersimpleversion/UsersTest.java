/*
 * Robolectric tests of the users list and the profile screen, run on the activity that
 * SideMenuDriver starts. Most tests first store a weight through enterWeight, so the current user
 * has a TRACKER row whose value shows unit conversion and deletion. Each test reaches the screens
 * through side-menu rows and menu ids and fills fields with type. It then checks both the views
 * and the stored values through User and a direct TRACKER query. longPress returns how many items
 * a row's context menu has, which is how the tests see whether Delete is offered.
 */
package br.com.zenlalor.bhftrackersimpleversion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.quavirex.library.classes.User;
import br.com.quavirex.library.classesDB.BancoLocal;


/** Jobs 10 (users) and 11 (profile), through NewMain's side menu, menus and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest extends SideMenuDriver {
    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Long-presses a row of the users list and picks the context menu item at index. */
    private int longPress(int row, int index) {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // populateItems lays the list out so getChildAt returns the row views.
        shadowOf(list).populateItems();
        list.getChildAt(row).performLongClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        int items = menu.getListView().getAdapter().getCount();
        // A negative index only counts the items and leaves the dialog open, so the caller must
        // dismiss it.
        if (index >= 0) {
            shadowOf(menu).clickOnItem(index);
            idle();
        }
        return items;
    }

    /** Stores today's weight (and body fat) for the current user from the dashboard. */
    private void enterWeight() {
        menu(R.id.menu_addvalue);
        main.findViewById(R.id.llbodyfatperc).performClick();
        idle();
        ((CheckBox) main.findViewById(R.id.storewbf_chkother)).setChecked(true);
        menu(R.id.menu_save);
        menu(android.R.id.home);
    }

    /**
     * Returns the user's first W value, or -1 when there is none, which is how the tests see that
     * a user's entries were deleted.
     */
    private double storedWeight(int userid) {
        Cursor c = BancoLocal.getInstance().db().rawQuery(
                "Select VALUE from TRACKER where TYPE = 'W' and USERID = " + userid, null);
        double v = c.moveToFirst() ? c.getDouble(0) : -1;
        c.close();
        return v;
    }

    @Test
    public void usersListAddEditSwitchAndDelete() throws InterruptedException {
        enterWeight();
        sideMenu(R.id.llconfig_profiles);
        assertEquals(main.getString(R.string.Users), main.getSupportActionBar().getTitle());
        assertEquals("only Edit while one user exists", 1, longPress(0, -1));
        // The count above left the context menu open.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        menu(R.id.menu_add_user);
        type(R.id.user_edname, "Ana");
        type(R.id.user_edheight, "1.65");
        type(R.id.user_edgoalweight, "60");
        ((Spinner) main.findViewById(R.id.user_spsex)).setSelection(1);
        menu(R.id.menu_save);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, User.Count());
        shadowOf(list).populateItems();
        View row = list.getChildAt(1);
        assertEquals("Ana", text(row, R.id.user_item_tvname));
        assertEquals("1.65", text(row, R.id.user_item_tvheight));
        assertEquals(main.getString(R.string.short_woman), text(row, R.id.user_item_tvsex));
        // The goal prints with one decimal and the unit, so 60 becomes 60.0 kg.
        assertEquals("60.0 kg", text(row, R.id.user_item_tvgoalweight));
        assertFalse(text(row, R.id.user_item_tvbirthdate).isEmpty());

        // Edit from the list edits the user chosen, not the current one.
        assertEquals(2, longPress(1, 0));
        assertEquals("Ana", ((EditText) main.findViewById(R.id.user_edname)).getText().toString());
        type(R.id.user_edgoalbodyfat, "22");
        menu(R.id.menu_save);
        // Only user 2's goal body fat changes to 22; user 1's stays 0.
        assertEquals(22.0, User.Instanciar(2)._goalbodyfatperc, 0.001);
        assertEquals(0.0, User.Instanciar(1)._goalbodyfatperc, 0.001);

        // Tapping a user makes it current and closes the list.
        list = (ListView) main.findViewById(android.R.id.list);
        list.performItemClick(null, 1, 1);
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("fraglistusers"));
        assertEquals(2, main.getLastUser_id());
        assertEquals("Ana", main.getSupportActionBar().getSubtitle());
        TextView empty = (TextView) main.findViewById(android.R.id.empty);
        // The new user has no entries, so the table should end on its empty view; it is polled up
        // to 200 times while it loads.
        for (int i = 0; i < 200 && empty.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Switching away and back before the id is read again keeps the user switched back to.
        User.setLastUser_id(main, 1);
        User.setLastUser_id(main, 2);
        assertEquals(2, main.getLastUser_id());

        // Delete (confirmed) removes the user and their entries; the last one can't be deleted.
        sideMenu(R.id.llconfig_profiles);
        // Row 0 is User 1, and index 1 of its context menu is Delete now that two users exist.
        longPress(0, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.confirm), shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, ((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount());
        // A deleted user's name reads back as empty, and the weight query finds nothing for them.
        assertEquals("", User.get_name(1));
        assertEquals(-1, storedWeight(1), 0);
        // With one user left, the context menu offers only Edit again.
        assertEquals(1, longPress(0, -1));
    }

    @Test
    public void profileEditSwitchesUnitsAndConvertsStoredWeights() {
        enterWeight();
        assertEquals(80.0, storedWeight(1), 0.001);
        sideMenu(R.id.llconfig_editprofile);
        assertEquals("User 1", ((EditText) main.findViewById(R.id.user_edname)).getText().toString());
        type(R.id.user_edname, "Bob");
        type(R.id.user_edheight, "1.80");
        type(R.id.user_edgoalweight, "80");
        main.findViewById(R.id.lluser_units).performClick();
        idle();
        // Index 1 of the units dialog is Imperial; the fields convert in place, 1.80 becoming 5.91
        // and 80 becoming 176.0, that is 80 × 2.2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("5.91", ((EditText) main.findViewById(R.id.user_edheight)).getText().toString());
        assertEquals("176.0", ((EditText) main.findViewById(R.id.user_edgoalweight)).getText().toString());
        assertEquals(main.getString(R.string.Imperial), text(main.getWindow().getDecorView(), R.id.user_tvcurrentunit));
        menu(R.id.menu_save);

        assertNull(main.getSupportFragmentManager().findFragmentByTag("fragmentUser"));
        assertEquals("Bob", main.getSupportActionBar().getSubtitle());
        User bob = User.Instanciar(1);
        assertEquals(1, bob._userunit);
        assertEquals(5.91, bob._height, 0.001);
        assertEquals(176.0, bob._goalweight, 0.001);
        // Saving in Imperial also rewrites the stored weight 80 as 176.0, the same factor as the
        // goal.
        assertEquals(176.0, storedWeight(1), 0.001);
    }

    @Test
    public void profileUnitsDialogStillWorksAfterRotation() {
        sideMenu(R.id.llconfig_editprofile);
        main.findViewById(R.id.lluser_units).performClick();
        idle();
        // The units dialog is open while the activity is recreated; picking from the latest dialog
        // afterwards must still update the recreated profile screen.
        rotate();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals(main.getString(R.string.Imperial), text(main.getWindow().getDecorView(), R.id.user_tvcurrentunit));
        menu(R.id.menu_save);
        assertEquals(1, User.Instanciar(1)._userunit);
    }

    @Test
    public void profileRefusesBadInputAndNamesOfOtherUsers() {
        enterWeight();
        sideMenu(R.id.llconfig_profiles);
        menu(R.id.menu_add_user);
        type(R.id.user_edname, "Ana");
        menu(R.id.menu_save);

        sideMenu(R.id.llconfig_editprofile);
        // Each row is name, height, goal weight and goal body fat: a blank name, a height that is
        // not a number, a zero goal, a negative body fat, and a name equal to Ana apart from case.
        String[][] bad = {
                {" ", "", "", ""},
                {"Bob", "abc", "", ""},
                {"Bob", "1.8", "0", ""},
                {"Bob", "1.8", "80", "-3"},
                {"aNA", "1.8", "80", "15"},
        };
        // The toast expected for each bad row, in the same order.
        int[] msgs = {R.string.enter_valid_name, R.string.enter_valid_value, R.string.enter_valid_value,
                R.string.enter_valid_value, R.string.enter_another_name};
        // Units switched first: a refused save must not convert the stored weights either.
        main.findViewById(R.id.lluser_units).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        for (int i = 0; i < bad.length; i++) {
            String[] b = bad[i];
            type(R.id.user_edname, b[0]);
            type(R.id.user_edheight, b[1]);
            type(R.id.user_edgoalweight, b[2]);
            type(R.id.user_edgoalbodyfat, b[3]);
            menu(R.id.menu_save);
            assertEquals("case " + i, main.getString(msgs[i]), ShadowToast.getTextOfLatestToast());
            // After each refused save the profile screen stays open, and nothing stored has
            // changed: name, metric units, height 0 and weight 80.
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag("fragmentUser"));
            User stored = User.Instanciar(1);
            assertEquals("User 1", stored._name);
            assertEquals(0, stored._userunit);
            assertEquals(0.0, stored._height, 0);
            assertEquals(80.0, storedWeight(1), 0.001);
        }
        // Its own name, in another case, is no clash.
        type(R.id.user_edname, "USER 1");
        menu(R.id.menu_save);
        assertEquals("USER 1", User.get_name(1));
        // The accepted save applies the earlier unit switch, so the stored weight is now 176.0.
        assertEquals(176.0, storedWeight(1), 0.001);
    }
}
