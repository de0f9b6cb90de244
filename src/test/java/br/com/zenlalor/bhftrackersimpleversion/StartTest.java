/*
 * Robolectric tests of a first launch and of opening an older database. The first checks what a
 * fresh start creates and shows: a default user, the title and subtitle, the resume header, the
 * what's-new dialog, the side-menu fragment and one ad view. It then prints the title, header and
 * rows and launches again to check that the dialog is not shown a second time. The second builds a
 * version-5 database by hand from BancoLocal's own scripts and checks which rows are left once
 * BancoLocal opens it.
 */
package br.com.zenlalor.bhftrackersimpleversion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import br.com.quavirex.library.classesDB.BancoLocal;

/** Job 1: a fresh start. Also the README's start command: it prints the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshStartShowsTableMenuAdsAndWhatsNewOnce() throws InterruptedException {
        ActivityController<NewMain> controller = Robolectric.buildActivity(NewMain.class).setup();
        NewMain main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        Cursor c = BancoLocal.getInstance().db().rawQuery("Select NAME from USERS", null);
        assertTrue(c.moveToFirst());
        assertEquals("User 1", c.getString(0));
        c.close();
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
        assertEquals("User 1", main.getSupportActionBar().getSubtitle());
        TextView header = (TextView) main.findViewById(R.id.evolution_tvtrackertype);
        assertEquals(main.getString(R.string.resume), header.getText().toString());

        AlertDialog whatsnew = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(whatsnew.isShowing());
        assertEquals(main.getString(R.string.what_s_new), shadowOf(whatsnew).getTitle().toString());

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("menuSlideContent").isAdded());
        assertNotNull(main.findViewById(R.id.menu_frame));
        ViewGroup ads = (ViewGroup) main.findViewById(R.id.layoutAdMobs);
        assertEquals(1, ads.getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llconfig_removeAds).getVisibility());

        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        System.out.println("Subtitle: " + main.getSupportActionBar().getSubtitle());
        System.out.println("Table: " + header.getText());
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Waits up to 300 rounds; getAdapter is read each round because it stays null until the
        // table has loaded.
        for (int i = 0; i < 300 && list.getAdapter() == null; i++) {
            Thread.sleep(10);   // the table loads in the background
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + list.getAdapter().getItem(i));
        }
        // With no rows, the empty view's text is printed in their place.
        if (list.getAdapter().getCount() == 0) {
            System.out.println("  " + ((TextView) main.findViewById(android.R.id.empty)).getText());
        }

        whatsnew.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        // Clearing the dialog record means the null check below sees only dialogs from the second
        // launch.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(NewMain.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void upgradeGoesOnPastAScriptThatFails() {
        // The singleton is closed first so the file can be deleted and rebuilt before the next
        // getInstance opens it.
        BancoLocal.Fechar();
        File file = RuntimeEnvironment.getApplication().getDatabasePath("quavirex");
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The schema is built from BancoLocal's scripts for versions 1 to 5 in order, then LABELID
        // and two rows dated the same day are added.
        for (int v = 1; v <= 5; v++)
            for (String script : BancoLocal.GetScripts(v)) old.execSQL(script);
        old.execSQL("Alter Table TRACKER ADD LABELID INTEGER");
        old.execSQL("Insert into TRACKER (USERID, DATE, TYPE, VALUE) values (1, '2024-03-01', 'BMI', 24)");
        old.execSQL("Insert into TRACKER (USERID, DATE, TYPE, VALUE) values (1, '2024-03-01', 'W', 80)");
        // The file is marked version 5, so it reads as a version-5 database when BancoLocal opens
        // it.
        old.setVersion(5);
        old.close();

        Cursor c = BancoLocal.getInstance().db().rawQuery("Select TYPE, TRACKER_TYPE from TRACKER", null);
        // Of the BMI and W rows inserted, only the W row is left, and its TRACKER_TYPE is set.
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("W", c.getString(0));
        assertFalse(c.isNull(1));
        c.close();
    }
}
