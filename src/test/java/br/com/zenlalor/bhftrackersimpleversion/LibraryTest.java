/*
 * Hosts library fragments inside the real activity and calls the library's static helpers
 * directly. Entries are stored through Tracker for the activity's last user, then the tests check
 * the report list, the configuration rows, the rule slider, day grouping, and database export and
 * restore. Network helpers are tested against a local HTTP server whose replies echo the request.
 * Date and number helpers are also checked under a changed default locale and time zone, which are
 * restored after that test.
 */
package br.com.zenlalor.bhftrackersimpleversion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import br.com.quavirex.library.adaptors.NumberItemsAdapter;
import br.com.quavirex.library.classes.Tracker;
import br.com.quavirex.library.classes.TrackerDay;
import br.com.quavirex.library.classes.TrackerListDay;
import br.com.quavirex.library.fragments.FragmentConfiguration;
import br.com.quavirex.library.fragments.FragmentReport;
import br.com.quavirex.library.fragments.FragmentRuleSlider;
import br.com.zenlalor.edutils.Alert;
import br.com.zenlalor.edutils.DbExportImport;
import br.com.zenlalor.edutils.Util;

/** Job 18: library screens hosted in NewMain, and the library's utility calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Set up fresh for each test by start.
     */
    private NewMain main;
    /**
     * The activity's last user id, so stored entries belong to the user its screens display.
     */
    private int user;

    @Before
    public void start() {
        main = Robolectric.buildActivity(NewMain.class).setup().get();
        idle();
        // Entries made with this id are the ones the hosted screens list.
        user = main.getLastUser_id();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Date day(int y, int m, int d) {
        // Takes a one-based month and returns local midnight in whatever time zone is the default
        // when it is called.
        return new GregorianCalendar(y, m - 1, d).getTime();
    }

    private Fragment host(Fragment f, String tag) {
        // Adds the fragment to the back stack so that popBackStackImmediate can return to the
        // previous screen.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragcontent_container, f, tag).addToBackStack(tag).commit();
        idle();
        return f;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void reportListsOneRowPerTypeAndOpensItsEntryScreen() throws Exception {
        Tracker.trackValue(user, Tracker.Type_Body_Weight, day(2024, 3, 1), 80.0);
        Tracker.trackValue(user, Tracker.Type_Body_Weight, day(2024, 3, 5), 79.5);
        Tracker.trackValue(user, Tracker.Type_Body_BodyFatPerc, day(2024, 3, 2), 20.0);
        host(new FragmentReport(), "fragReport");
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // The report fills its adapter asynchronously, so this polls for up to 500 × 10 ms.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        // Three entries of two types give two rows.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(main.getString(R.string.Weight), text(row, R.id.reportitem_tvtitle));
        assertEquals("2 " + main.getString(R.string.records), text(row, R.id.reportitem_tvcount));
        // The row shows the latest weight, 79.5 from 5 March, not the first value of 80.0.
        assertEquals("79.5", text(row, R.id.reportitem_tvvalue));
        assertEquals(" kg", text(row, R.id.reportitem_tvunit));
        // Only the date at the start of the text is checked.
        assertTrue(text(row, R.id.reportitem_tvlasttracker).startsWith("Mar 5, 2024"));
        View row2 = list.getAdapter().getView(1, null, list);
        // A single entry uses the singular word, and two use the plural.
        assertEquals("1 " + main.getString(R.string.record), text(row2, R.id.reportitem_tvcount));

        // Tapping a row opens the entry screen for that row's type.
        list.performItemClick(row2, 1, 1);
        idle();
        Fragment store = main.getSupportFragmentManager().findFragmentByTag("fragstoreValue");
        assertEquals(Tracker.Type_Body_BodyFatPerc, store.getArguments().getString("Type"));
        assertTrue(store.isVisible());
    }

    @Test
    public void configurationOpensProfileLabelsAndErasesAfterConfirmation() {
        Tracker.trackValue(user, Tracker.Type_Body_Weight, day(2024, 3, 1), 80.0);
        host(new FragmentConfiguration(), "fragConfig");
        assertEquals(main.getString(R.string.Configuration), main.getSupportActionBar().getTitle());
        main.findViewById(R.id.llconfig_editprofile).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fragmentUser").isVisible());
        // Going back returns to the configuration screen so that its next row can be clicked.
        main.getSupportFragmentManager().popBackStackImmediate();
        main.findViewById(R.id.llconfig_lables).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fragmentLabels").isVisible());
        main.getSupportFragmentManager().popBackStackImmediate();

        // Going by this test, clicking this row asks for confirmation and then erases all of the
        // user's records.
        View erase = main.findViewById(R.id.llconfig_exportdatatocsv);
        erase.performClick();
        // The negative button keeps the records.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, Tracker.recordcountbyuser(user));
        erase.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, Tracker.recordcountbyuser(user));
        assertEquals(main.getString(R.string.all_records_were_deleted), ShadowToast.getTextOfLatestToast());
        // After erasing, the row is hidden.
        assertEquals(View.GONE, erase.getVisibility());
    }

    @Test
    public void ruleSliderShowsLabelAndUnitOnlyWithArguments() {
        FragmentRuleSlider slider = new FragmentRuleSlider();
        Bundle args = new Bundle();
        args.putString("Type", Tracker.Type_Body_Weight);
        args.putInt("user_id", user);
        args.putInt("user_userunit", 1);
        slider.setArguments(args);
        host(slider, "fragRule");
        // With arguments, the title is the type's name followed by the unit for userunit 1,
        // "(lbs)".
        assertEquals(main.getString(R.string.Weight) + " (lbs):", text(slider.getView(), R.id.ruleslider_tvTitle));

        // Without arguments, the fragment creates no view.
        assertNull(host(new FragmentRuleSlider(), "fragRuleEmpty").getView());
    }

    @Test
    public void httpHelpersReturnFirstLineOrHeaderOn2xxAndNullOtherwise() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            String path = exchange.getRequestURI().getPath();
            // The reply echoes the method and the request body and adds a second line, so the
            // tests can confirm that only the first line comes back.
            byte[] out = (exchange.getRequestMethod() + " " + body + "\nsecond line").getBytes("UTF-8");
            exchange.getResponseHeaders().add("X-Token", "tok-" + exchange.getRequestMethod());
            // Only /missing answers 404; every other path answers 200.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            HashMap<String, String> form = new HashMap<String, String>();
            form.put("a", "1 2");
            // A GET sends no body, so the first line is "GET " with a trailing space.
            assertEquals("GET ", Util.carregaurl(main, url + "/ok"));
            // Given a header name, carregaurl returns that header's value instead of the body.
            assertEquals("tok-GET", Util.carregaurl(main, url + "/ok", "X-Token"));
            // Given a map, carregaurl posts it form-encoded, so the space in "1 2" arrives as "+".
            assertEquals("POST a=1+2", Util.carregaurl(main, url + "/ok", form));
            assertEquals("tok-POST", Util.carregaurl(main, url + "/ok", form, "X-Token"));
            // A non-2xx status gives null from all four variants.
            assertNull(Util.carregaurl(main, url + "/missing"));
            assertNull(Util.carregaurl(main, url + "/missing", "X-Token"));
            assertNull(Util.carregaurl(main, url + "/missing", form));
            assertNull(Util.carregaurl(main, url + "/missing", form, "X-Token"));
        } finally {
            // stop(0) shuts the server down at once, even when an assertion failed.
            server.stop(0);
        }
    }

    @Test
    public void md5NumberAndDateHelpers() {
        // md5 returns the digest as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.md5("abc"));
        assertEquals("3.14", Util.DoubleToString2(3.14159, 2));
        // 2.346 rounded to two places gives 2.35.
        assertEquals(2.35, Util.Round(2.346, 2), 0);
        // formataint pads to two digits and leaves 12 unchanged.
        assertEquals("07", Util.formataint(7));
        assertEquals("12", Util.formataint(12));
        // 3.5 becomes "4", so a half rounds up.
        assertEquals("4", Util.DoubleToIntToString(3.5));
        assertEquals("2024-03-05", Util.DateFormat("yyyy-MM-dd", day(2024, 3, 5)));
        // From 1 March to 5 March counts 4 days.
        assertEquals(4, Util.daysBetween(day(2024, 3, 1), day(2024, 3, 5)));
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        birth.add(Calendar.DAY_OF_YEAR, 1);
        // The birthday falls tomorrow, so the age is still 29.
        assertEquals(29, Util.calcIdade(birth));
        assertEquals(main.getString(R.string.app_name), Util.getAppName(main));
    }

    @Test
    public void alertShowsMessageOkListenerAndTwoOrThreeButtons() {
        // Each listener writes the button code it received into its own slot; -1 means it never
        // ran.
        final int[] clicked = {-1, -1, -1};
        DialogInterface.OnClickListener[] l = new DialogInterface.OnClickListener[3];
        for (int i = 0; i < 3; i++) {
            final int n = i;
            l[i] = (d, which) -> clicked[n] = which;
        }
        Alert.show(main, "hello");
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hello", shadowOf(d).getMessage().toString());
        // The message-only form adds a single OK button.
        assertEquals("OK", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        Alert.show(main, "ok?", l[0]);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AlertDialog.BUTTON_POSITIVE, clicked[0]);

        Alert.show(main, "two", new String[] {"Yes", "No"}, l[0], l[1]);
        idle();
        d = ShadowAlertDialog.getLatestAlertDialog();
        // With two labels the neutral button is hidden, and the second listener is called from the
        // negative button.
        assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(AlertDialog.BUTTON_NEGATIVE, clicked[1]);

        // A third label and listener go on the neutral button.
        Alert.show(main, "three", new String[] {"A", "B", "C"}, l);
        idle();
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("C", d.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(AlertDialog.BUTTON_NEUTRAL, clicked[2]);
    }

    @Test
    public void dbExportAndRestore() {
        Tracker.trackValue(user, Tracker.Type_Body_Weight, day(2024, 3, 1), 80.0);
        // Export fails while external storage is not marked mounted.
        assertFalse(DbExportImport.exportDb(main, "quavirex"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Restore fails when no copy has been exported yet.
        assertFalse(DbExportImport.restoreDb(main, "quavirex"));
        assertTrue(DbExportImport.exportDb(main, "quavirex"));
        // The copy is written to a folder named after the app in external storage, with the same
        // size as the database.
        File copy = new File(new File(Environment.getExternalStorageDirectory(), Util.getAppName(main)), "quavirex");
        assertEquals(main.getDatabasePath("quavirex").length(), copy.length());
        // After the records are deleted, a restore brings the saved entry back.
        Tracker.DeleteAllEntries(user);
        assertEquals(0, Tracker.recordcountbyuser(user));
        assertTrue(DbExportImport.restoreDb(main, "quavirex"));
        assertEquals(1, Tracker.recordcountbyuser(user));
    }

    @Test
    public void listGroupsEntriesByDayNewestFirst() {
        Tracker.trackValue(user, Tracker.Type_Body_Weight, day(2024, 3, 1), 80.0);
        Tracker.trackValue(user, Tracker.Type_Body_BodyFatPerc, day(2024, 3, 1), 20.0);
        Tracker.trackValue(user, Tracker.Type_Body_Weight, day(2024, 3, 5), 79.0);
        Tracker.trackValue(user, Tracker.Type_Health_Blood_Glucose, day(2024, 2, 28), 90.0);
        // The other user's entry must not appear in the lists below.
        Tracker.trackValue(user + 1, Tracker.Type_Body_Weight, day(2024, 3, 3), 60.0);

        TrackerListDay all = Tracker.List(user, 0, Tracker.Tracker_All);
        // Three days, newest first: 5 March, 1 March and 28 February.
        assertEquals(3, all.size());
        assertEquals(79.0, all.get(0).get(0)._value, 0);
        // Entries from the same day are grouped together.
        assertEquals(2, all.get(1).size());
        assertEquals(day(2024, 3, 1), all.get(1).get(0)._date);
        assertEquals(90.0, all.get(2).get(0)._value, 0);

        // The body filter drops the glucose day, which leaves two days.
        TrackerListDay body = Tracker.List(user, 0, Tracker.Tracker_Body);
        assertEquals(2, body.size());
        assertEquals(2, body.get(1).size());
    }

    @Test
    public void sliderRangeFormatAndDayCountHoldInAnyLocaleAndAcrossDaylightSaving() {
        // From 0 to 0.3 in steps of 0.1 gives 4 items with both ends included, and the last one
        // prints as exactly "0.3".
        NumberItemsAdapter range = new NumberItemsAdapter(main, 0, 0.3, 0.1, 1, 0, 0);
        assertEquals(4, range.getCount());
        assertEquals("0.3", range.getItem(3).toString());

        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            // Locale and time zone are JVM-wide defaults, so they are restored in finally for the
            // other tests.
            Locale.setDefault(Locale.US);
            // Under the US locale the number uses a dot, two decimals and no grouping.
            assertEquals("1234.50", Util.DoubleToString(1234.5));
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            // In New York, 10 March 2024 lasts only 23 hours because daylight saving starts, yet
            // it still counts as 1 day; day() runs after the zone change, so both dates are local
            // midnights.
            assertEquals(1, Util.daysBetween(day(2024, 3, 10), day(2024, 3, 11)));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void trackValuesSavesEveryEntryOfTheDay() {
        TrackerDay entries = new TrackerDay();
        for (String type : new String[] {Tracker.Type_Body_Weight, Tracker.Type_Body_BodyFatPerc}) {
            Tracker t = new Tracker();
            t._type = type;
            t._date = day(2024, 3, 1);
            t._value = 20.0;
            entries.add(t);
        }
        // The third argument is passed as null, and both entries of the day are still stored.
        Tracker.trackvalues(user, entries, null);
        assertEquals(2, Tracker.recordcountbyuser(user));
    }
}
