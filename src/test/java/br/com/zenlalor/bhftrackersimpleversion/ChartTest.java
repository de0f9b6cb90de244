/*
 * Robolectric tests that drive NewMain through its side menu and spinners and then read back what
 * the evolution chart plots, pulling the dataset out of the achartengine GraphicalView. Every UI
 * action goes through step, which idles the main looper and polls until the chart's progress view
 * is gone, and assertSeries retries while a refresh is still redrawing. Data is written straight
 * through Tracker.trackValue and User before the screen opens, so each check compares known inputs
 * with plotted values, including the spinner choices kept between visits, the PNG export and the
 * large-screen layout beside the table.
 */
package br.com.zenlalor.bhftrackersimpleversion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import br.com.quavirex.library.classes.Tracker;
import br.com.quavirex.library.classes.TrackerConfig;
import br.com.quavirex.library.classes.User;

/** Job 13 (evolution chart) and job 17 (large screens). */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    private ActivityController<NewMain> ctl;
    private NewMain main;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        // External storage is marked mounted before the activity starts, so the chart export can
        // write its PNG under the storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() takes the activity through its start-up lifecycle; the looper is idled
        // afterwards so work posted during that lifecycle has run.
        ctl = Robolectric.buildActivity(NewMain.class).setup();
        main = ctl.get();
        idle();
    }

    private static Date daysAgo(int days) {
        // Counts back from the current time of day, so daysAgo(3) is three calendar days before
        // now at the same clock time.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        return c.getTime();
    }

    /** Waits for the chart's background load to be drawn. */
    private void waitChart() throws InterruptedException {
        View progress = main.findViewById(R.id.fragevolutionsinglechart_progress);
        // Polls up to 300 times with 10 ms sleeps, about three seconds, since the chart hides its
        // progress view only once its background load has been drawn.
        for (int i = 0; i < 300; i++) {
            idle();
            if (progress.getVisibility() == View.GONE) {
                return;
            }
            Thread.sleep(10);
        }
        fail("chart did not load");
    }

    /** Runs a UI step, lets its views lay out (a few frames) and waits for the chart. */
    private void step(Runnable action) throws InterruptedException {
        action.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitChart();
        // Repeating the idle and the wait lets a load that starts only after the first layout pass
        // also finish before the caller reads the chart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitChart();
    }

    private void openEvolution() throws InterruptedException {
        main.toggle();
        idle();
        step(() -> main.findViewById(R.id.llconfig_evolution).performClick());
    }

    private void select(int spinnerId, int position) throws InterruptedException {
        step(() -> ((Spinner) main.findViewById(spinnerId)).setSelection(position));
    }

    /** What the chart on screen draws: one "title: y1 y2 ..." per series. */
    private List<String> series() throws Exception {
        ViewGroup llchart = (ViewGroup) main.findViewById(R.id.fragevolutionsinglechart_llchart);
        // Asserting exactly one child makes a chart that is being swapped fail here with an
        // AssertionError, which assertSeries catches and retries.
        assertEquals(1, llchart.getChildCount());
        GraphicalView chart = (GraphicalView) llchart.getChildAt(0);
        // The dataset is a private field of GraphicalView, so it is read by reflection;
        // getDeclaredField throws NoSuchFieldException if the library has no field of that name.
        Field f = GraphicalView.class.getDeclaredField("mDataset");
        f.setAccessible(true);
        XYMultipleSeriesDataset ds = (XYMultipleSeriesDataset) f.get(chart);
        List<String> out = new ArrayList<String>();
        for (int s = 0; s < ds.getSeriesCount(); s++) {
            TimeSeries ts = ds.getSeriesAt(s);
            StringBuilder sb = new StringBuilder(ts.getTitle() + ":");
            for (int i = 0; i < ts.getItemCount(); i++) {
                // Only Y values are collected, so periods are checked through how many points they
                // keep, not through their dates.
                sb.append(" ").append(ts.getY(i));
            }
            out.add(sb.toString());
        }
        return out;
    }

    /** The series drawn, once a refresh still on its way has drawn them (or the last seen). */
    private void assertSeries(List<String> expected) throws Exception {
        // Tries up to 200 times with 10 ms sleeps and swallows AssertionError from series() while
        // the chart is replaced; the final assertEquals then reports the last series seen.
        for (int i = 0; i < 200; i++) {
            try {
                if (expected.equals(series())) return;
            } catch (AssertionError redrawing) {
            }
            Thread.sleep(10);
            idle();
        }
        assertEquals(expected, series());
    }

    private List<String> types() {
        Spinner sp = (Spinner) main.findViewById(R.id.fragevolutionsinglechart_sptracker);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < sp.getCount(); i++) {
            // Each spinner item is a TrackerConfig, and its _type is the same code the tests pass
            // to Tracker.trackValue, such as "W" or "BF".
            out.add(((TrackerConfig) sp.getItemAtPosition(i))._type);
        }
        return out;
    }

    private void setGoal(int uid, double goal) {
        // The goal is written straight to storage and takes effect on the next chart load, which
        // is why it comes before openEvolution or before a spinner change.
        User u = User.Instanciar(uid);
        u._goalweight = goal;
        u.Persistir();
    }

    @Test
    public void evolutionChartPlotsTypeAndPeriodKeepsChoiceAndExportsPng() throws Exception {
        start();
        int uid = main.getLastUser_id();
        // Worked example for the asserts below: goal 70 and weights 84, 82 and 80 at 40, 10 and 3
        // days ago; the seven-day period keeps only 80, and the difference series shows 70 − 80 =
        // −10.
        setGoal(uid, 70.0);
        Tracker.trackValue(uid, "W", daysAgo(40), 84.0);
        Tracker.trackValue(uid, "W", daysAgo(10), 82.0);
        Tracker.trackValue(uid, "W", daysAgo(3), 80.0);
        Tracker.trackValue(uid, "BF", daysAgo(3), 20.0);

        openEvolution();
        assertEquals(View.GONE, main.findViewById(android.R.id.empty).getVisibility());
        // Two stored codes give three types; "Wd" sits at position 1, which the tracker spinner
        // selects below.
        assertEquals(List.of("W", "Wd", "BF"), types());
        // weight, last 7 days, with the difference to the goal
        assertSeries(List.of("Weight (kg): 80.0", "Difference to goal weight (kg): -10.0"));

        // Position 1 widens the period to fifteen days, which adds the 82 from ten days ago and
        // its difference 70 − 82 = −12, while the 84 from forty days ago stays out.
        select(R.id.fragevolutionsinglechart_spperiod, 1);
        assertSeries(List.of("Weight (kg): 82.0 80.0", "Difference to goal weight (kg): -12.0 -10.0"));

        select(R.id.fragevolutionsinglechart_sptracker, 1);
        // The type at position 1 adds body fat weight 80 × 20 % = 16 and lean mass 80 − 16 = 64,
        // from the body fat entry three days ago, to the weight and goal series.
        List<String> detailed = List.of("Weight (kg): 82.0 80.0",
                "Difference to goal weight (kg): -12.0 -10.0",
                "Body fat weight (kg): 16.0", "Lean body mass (kg): 64.0");
        assertSeries(detailed);

        // next visit: type and period are kept
        main.onBackPressed();
        idle();
        openEvolution();
        assertEquals(1, ((Spinner) main.findViewById(R.id.fragevolutionsinglechart_sptracker))
                .getSelectedItemPosition());
        assertEquals(1, ((Spinner) main.findViewById(R.id.fragevolutionsinglechart_spperiod))
                .getSelectedItemPosition());
        assertSeries(detailed);

        // The export must write a file that starts with the PNG signature and then start a chooser
        // wrapping an ACTION_SEND intent whose stream is that file.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_export_chart));
        idle();
        File png = new File(Environment.getExternalStorageDirectory(), "BHF Tracker/BHF_TRACKER.png");
        assertTrue(png.exists());
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void periodStartsAndSeriesByTypeAndEmptyChart() throws Exception {
        start();
        int uid = main.getLastUser_id();
        openEvolution();
        // With no records the empty view shows and the chart panel stays hidden.
        assertEquals(View.VISIBLE, main.findViewById(android.R.id.empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fragevolutionsinglechart_panel).getVisibility());
        // The menu item is still handled, but with no chart drawn no activity is started.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_export_chart));   // no chart: nothing to export
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        idle();

        // each period's first day and the day before it
        int[][] periods = {{Calendar.DAY_OF_YEAR, 7}, {Calendar.DAY_OF_YEAR, 15}, {Calendar.MONTH, 1},
                {Calendar.MONTH, 3}, {Calendar.MONTH, 6}, {Calendar.YEAR, 1}};
        for (int[] p : periods) {
            Calendar c = Calendar.getInstance();
            c.add(p[0], -p[1]);
            Tracker.trackValue(uid, "W", c.getTime(), 80.0);
            c.add(Calendar.DAY_OF_YEAR, -1);
            Tracker.trackValue(uid, "W", c.getTime(), 81.0);
        }
        Tracker.trackValue(uid, "BF", daysAgo(1), 20.0);
        openEvolution();
        for (int i = 0; i < periods.length; i++) {
            select(R.id.fragevolutionsinglechart_spperiod, i);
            // Waits until the point count reaches 2i + 1, since a new selection may still show the
            // previous period; split(" ").length − 2 drops the two words of the title "Weight
            // (kg):".
            for (int t = 0; t < 200 && series().get(0).split(" ").length - 2 != 2 * i + 1; t++) {
                Thread.sleep(10);
                idle();
            }
            String weight = series().get(0);
            // The series string is also the assertion message, so a failure shows which points
            // were drawn.
            assertEquals(weight, 2 * i + 1, weight.split(" ").length - 2);
        }

        // no goal: weight alone; body fat never gets the goal series
        assertEquals(1, series().size());
        setGoal(uid, 70.0);
        select(R.id.fragevolutionsinglechart_sptracker, 2);
        assertEquals("BF", types().get(2));
        // Even with a goal now set, the BF chart draws a single series holding only the 20.0
        // entry.
        assertSeries(List.of(": 20.0"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreenShowsChartBesideTableAndRefreshesIt() throws Exception {
        start();
        int uid = main.getLastUser_id();
        Tracker.trackValue(uid, "W", daysAgo(3), 80.0);
        User other = User.CreateNewUser(main);
        other._name = "Other";
        other.Persistir();
        Tracker.trackValue(other._id, "GLU", daysAgo(2), 95.0);
        // The data was added after the screen loaded, so the refresh callback is fired by hand to
        // make the chart pick it up.
        step(() -> main.onRequestActivityRefresh.onRequest(null));

        ViewGroup detail = (ViewGroup) main.findViewById(R.id.lldetailpanel);
        assertNotNull(main.findViewById(R.id.fragcontent_container));
        assertNotNull(detail.findViewById(R.id.fragevolutionsinglechart_llchart));
        assertSeries(List.of("Weight (kg): 80.0"));
        main.toggle();
        idle();
        // On this layout the side menu's evolution entry is expected hidden, the chart being
        // already shown beside the table.
        assertEquals(View.GONE, main.findViewById(R.id.llconfig_evolution).getVisibility());
        main.getSlidingMenu().showContent();

        // save today's weight through "+" and the weight screen
        shadowOf(main).clickMenuItem(R.id.menu_addvalue);
        idle();
        // the weight row opens the weight screen only once the dashboard has loaded
        for (int i = 0; i < 300 && (main.findViewById(R.id.dashboard_scroll) == null
                || main.findViewById(R.id.dashboard_scroll).getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(10);
            idle();
        }
        main.findViewById(R.id.llweight).performClick();
        idle();
        // The weight screen is saved without moving its slider, so it stores today's 80 again and
        // the chart shows two points.
        step(() -> shadowOf(main).clickMenuItem(R.id.menu_save));
        assertSeries(List.of("Weight (kg): 80.0 80.0"));

        // switch user from the side menu: the chart follows
        pickSecondUserFromSideMenu();
        // Switching user must change the current user id and the type list, which holds only GLU
        // for the other user, and redraw a single series.
        assertEquals(other._id, main.getLastUser_id());
        assertEquals(List.of("GLU"), types());
        assertEquals(1, series().size());
        assertEquals(1, series().get(0).split(" ").length - 1);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void afterRotationTheTableStillRefreshesTheChartAndTheMenuSwitchesUser() throws Exception {
        start();
        Tracker.trackValue(main.getLastUser_id(), "W", daysAgo(3), 80.0);
        User other = User.CreateNewUser(main);
        other._name = "Other";
        other.Persistir();
        // recreate replaces the activity with a new instance, so main is reassigned inside the
        // step before anything waits on its views.
        step(() -> { ctl.recreate(); main = ctl.get(); });
        assertSeries(List.of("Weight (kg): 80.0"));

        // the summary row opens the weight screen; saving it refreshes the chart beside the table
        ListView table = (ListView) main.findViewById(R.id.fragcontent_container).findViewById(android.R.id.list);
        // Polls for up to about three seconds until the table has rows, because its first row is
        // clicked next.
        for (int i = 0; i < 300 && (table.getAdapter() == null || table.getAdapter().isEmpty()); i++) {
            Thread.sleep(10);
            idle();
        }
        table.performItemClick(null, 0, 0);
        idle();
        step(() -> shadowOf(main).clickMenuItem(R.id.menu_save));
        assertSeries(List.of("Weight (kg): 80.0 80.0"));

        pickSecondUserFromSideMenu();
        assertEquals(other._id, main.getLastUser_id());
    }

    /** Opens Users from the side menu and taps the second user. */
    private void pickSecondUserFromSideMenu() throws InterruptedException {
        main.toggle();
        idle();
        main.findViewById(R.id.llconfig_profiles).performClick();
        idle();
        ListView users = (ListView) main.findViewById(R.id.fragcontent_container).findViewById(android.R.id.list);
        // The item id comes from the adapter, so a listener that chooses by id receives the second
        // user's id.
        step(() -> users.performItemClick(null, 1, users.getAdapter().getItemId(1)));
    }
}
