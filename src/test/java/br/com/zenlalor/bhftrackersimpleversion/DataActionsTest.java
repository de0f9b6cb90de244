/*
 * Robolectric tests for the side menu's erase-data and CSV export actions, and for the database
 * backup written when NewMain is destroyed and restored when a new process starts without a
 * database. Records go in through Tracker.trackValue and are counted with
 * Tracker.recordcountbyuser, so each test compares database state before and after the action.
 * restartProcess imitates a new process by clearing the static database helper and rerunning the
 * application's onCreate; start must follow it so a fresh activity opens against the restored
 * file.
 */
package br.com.zenlalor.bhftrackersimpleversion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.quavirex.library.classes.Label;
import br.com.quavirex.library.classes.Tracker;
import br.com.quavirex.library.classes.User;
import br.com.quavirex.library.classesDB.BancoLocal;

/** Job 14 (erase all data, export to CSV) and job 16 (backup). */
@RunWith(RobolectricTestRunner.class)
public class DataActionsTest {

    private ActivityController<NewMain> controller;
    private NewMain main;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        controller = Robolectric.buildActivity(NewMain.class).setup();
        main = controller.get();
        idle();
    }

    private static File appDir() {
        // The folder these tests expect the CSV export and the database backup to be written to
        // under external storage.
        return new File(Environment.getExternalStorageDirectory(), "BHF Tracker");
    }

    private static Calendar day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        // Months are taken as 1 to 12 and shifted to Calendar's 0-based field, so day(2024, 3, 5)
        // is 5 March 2024, written "2024-03-05" in the CSV; the time of day stays the current one.
        c.set(y, m - 1, d);
        return c;
    }

    /**
     * Gives a second user one GLU entry, so erase and export can be checked to leave out other
     * users' data.
     */
    private int otherUserWithOneEntry() {
        User other = User.CreateNewUser(main);
        other._name = "Other";
        other.Persistir();
        Tracker.trackValue(other._id, "GLU", day(2024, 1, 1).getTime(), 95.0);
        return other._id;
    }

    private int tableRows() throws InterruptedException {
        ListView lv = (ListView) main.getSupportFragmentManager().findFragmentByTag("FragmentDashBoard")
                .getView().findViewById(android.R.id.list);
        // Waits a fixed 100 rounds of idle and 10 ms sleep instead of polling for a count, because
        // the expected count can be zero, which is also what an unloaded table shows.
        for (int i = 0; i < 100; i++) {
            idle();
            Thread.sleep(10);
        }
        // A table with no adapter yet counts as zero rows.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    @Test
    public void eraseAllDataAsksThenDeletesOnlyCurrentUsersEntries() throws Exception {
        start();
        int uid = main.getLastUser_id();
        View dataRow = main.findViewById(R.id.llconfig_data_options);
        main.toggle();
        idle();
        // With no entries for the user, the data options row stays hidden in the side menu; it
        // must appear once entries exist.
        assertEquals(View.GONE, dataRow.getVisibility());
        main.getSlidingMenu().showContent();

        int other = otherUserWithOneEntry();
        Tracker.trackValue(uid, "W", day(2024, 1, 1).getTime(), 80.0);
        Tracker.trackValue(uid, "BF", day(2024, 1, 2).getTime(), 20.0);
        ((BaseFragment) main.getSupportFragmentManager().findFragmentByTag("FragmentDashBoard")).updateview();
        assertTrue(tableRows() > 0);
        main.toggle();
        idle();
        assertEquals(View.VISIBLE, dataRow.getVisibility());

        main.findViewById(R.id.llconfig_erasedata).performClick();
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.erasealldata), shadowOf(ask).getTitle().toString());
        // Cancelling the confirmation must leave both of the current user's entries.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, Tracker.recordcountbyuser(uid));

        main.findViewById(R.id.llconfig_erasedata).performClick();
        idle();
        // Confirming deletes only the current user's two entries; the other user's GLU entry must
        // remain, and the side menu closes with the data row hidden again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(main.getString(R.string.all_records_were_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Tracker.recordcountbyuser(uid));
        assertEquals(1, Tracker.recordcountbyuser(other));
        assertEquals(View.GONE, dataRow.getVisibility());
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertEquals(0, tableRows());
        main.toggle();
        idle();
        assertEquals(View.GONE, dataRow.getVisibility());
    }

    @Test
    public void exportToCsvWritesFiveColumnsOfCurrentUserAndShares() throws Exception {
        // Mounted storage is set up front because the export writes its file to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        int uid = main.getLastUser_id();
        otherUserWithOneEntry();
        Label label = Label.CreateNewLabel("Morning");
        Tracker.trackValue(uid, "W", day(2024, 3, 5).getTime(), 80.5, label);
        Tracker.trackValue(uid, "BF", day(2024, 3, 4).getTime(), 20.0);
        // The folder is absent before export, so the export itself must create it.
        assertFalse(appDir().exists());

        main.toggle();
        idle();
        main.findViewById(R.id.llconfig_exportdatatocsv).performClick();
        Intent chooser = null;
        // The export finishes in the background, so the started chooser is polled for up to about
        // three seconds.
        for (int i = 0; i < 300 && chooser == null; i++) {
            Thread.sleep(10);
            idle();
            chooser = shadowOf(main).getNextStartedActivity();
        }
        File csv = new File(appDir(), "BHF_TRACKER.csv");
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(csv), send.getParcelableExtra(Intent.EXTRA_STREAM));

        List<String> lines = Files.readAllLines(csv.toPath());
        // Expected: a header, then only the current user's two rows in this order; 20.0 is written
        // as 20, and an entry without a label ends with the separator.
        assertEquals(List.of("Date(YYYY-MM-DD);Type;Item;Value;Label",
                "2024-03-05;W;Weight (kg);80.5;Morning",
                "2024-03-04;BF;Body fat % (%);20;"), lines);
    }

    @Test
    public void closingBacksUpDatabaseAndStartWithoutOneRestoresIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        int uid = main.getLastUser_id();
        Tracker.trackValue(uid, "W", day(2024, 1, 1).getTime(), 80.0);
        // Taking the activity through pause, stop and destroy is what must write the backup file,
        // named after the database.
        controller.pause().stop().destroy();
        assertTrue(new File(appDir(), "quavirex").exists());

        File db = RuntimeEnvironment.getApplication().getDatabasePath("quavirex");
        // With the app database deleted and the process restarted, the record can only come back
        // from the backup.
        assertTrue(db.delete());
        restartProcess();
        start();
        assertEquals(1, Tracker.recordcountbyuser(uid));
        assertTrue(tableRows() > 0);
    }

    @Test
    public void restoreOnlyWhenDatabaseMissingAndBackupOnlyWhenMounted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        int uid = main.getLastUser_id();
        Tracker.trackValue(uid, "W", day(2024, 1, 1).getTime(), 80.0);
        controller.pause().stop().destroy();
        File backup = new File(appDir(), "quavirex");

        // the database is there: the older backup does not replace it
        start();
        Tracker.trackValue(uid, "W", day(2024, 1, 2).getTime(), 81.0);
        restartProcess();
        start();
        assertEquals(2, Tracker.recordcountbyuser(uid));

        // storage not mounted: nothing is written
        assertTrue(backup.delete());
        // With storage unmounted, the next destroy must not write a backup, so the file just
        // deleted stays absent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        controller.pause().stop().destroy();
        assertFalse(backup.exists());
    }

    /** A new process: no database helper yet, then the application starts again. */
    private static void restartProcess() throws Exception {
        // Clearing the static helper field makes the next database access open the file again, as
        // in a fresh process.
        Field f = BancoLocal.class.getDeclaredField("_bancolocal");
        f.setAccessible(true);
        f.set(null, null);
        RuntimeEnvironment.getApplication().onCreate();
    }
}
