/*
 * Base for Robolectric tests that run one NewMain activity per test. start builds the activity
 * before each test, drains the main looper and closes the dialog shown at start. The helpers send
 * options-menu ids, open side-menu rows and fill text fields, and draining the looper after menu
 * and side-menu steps lets the next step see their result. rotate recreates the activity and
 * rereads main from the controller.
 */
package br.com.zenlalor.bhftrackersimpleversion;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Window;
import android.widget.EditText;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

/** Starts NewMain and drives its options menu, side menu and fields. Shared by UsersTest and LabelsAndBmiTest. */
abstract class SideMenuDriver {
    protected NewMain main;
    private ActivityController<NewMain> ctl;

    @Before
    public void start() {
        ctl = Robolectric.buildActivity(NewMain.class).setup();
        main = ctl.get();
        idle();
        // A dialog is expected at start; with none, getLatestAlertDialog gives null and start
        // throws.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rotation: the activity is recreated with its fragments and dialogs. */
    protected void rotate() {
        ctl.recreate();
        main = ctl.get();
        idle();
    }

    protected void menu(int id) {
        // A bare ActionMenuItem carrying only the id reaches onMenuItemSelected; unlike
        // RecordsTest's menu helper, no menu is created or prepared first.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new ActionMenuItem(main, 0, id, 0, 0, ""));
        idle();
    }

    /**
     * The side menu is toggled open and drained before the row is clicked, so the row view can be
     * found.
     */
    protected void sideMenu(int row) {
        main.toggle();
        idle();
        main.findViewById(row).performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }
}
