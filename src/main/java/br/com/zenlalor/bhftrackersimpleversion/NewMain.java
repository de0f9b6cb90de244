/*
 * Runs the main screen. It places an evolution table in the content container, puts a single-chart
 * detail fragment in a side panel when the layout has one, adds a slide-menu fragment, and wires
 * three shared callback objects into those fragments. Fragments fire the callbacks with a bundle
 * that may carry a user_id; the activity stores that id and then refreshes the detail chart. The
 * options menu swaps content fragments onto the back stack and saves the chosen record view, and
 * that saved menu id sets the table's tracker type on the next create. Billing setup, result
 * handling and release go through MainApplication, and a what's-new dialog appears once per app
 * versionCode.
 */
package br.com.zenlalor.bhftrackersimpleversion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import br.com.quavirex.library.baseactivities.BaseFragmentActivity;
import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.quavirex.library.basefragments.BaseFragmentInterface;
import br.com.quavirex.library.classes.Tracker;
import br.com.quavirex.library.classes.User;
import br.com.quavirex.library.fragments.FragmentAbout;
import br.com.quavirex.library.fragments.FragmentContact;
import br.com.quavirex.library.fragments.FragmentEvolutionSingleChart;
import br.com.quavirex.library.fragments.FragmentEvolutionTable;
import br.com.quavirex.library.fragments.FragmentMenuSlideContent;
import br.com.quavirex.library.fragments.FragmentNewDashboard;
import br.com.zenlalor.edutils.AnalyticsUtils;
import br.com.zenlalor.edutils.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class NewMain extends BaseFragmentActivity implements View.OnClickListener {
    private static final String FRAGMENT_DASH_BOARD = "FragmentDashBoard";
    private static final String MENU_SLIDE_CONTENT = "menuSlideContent";
    /**
     * Nothing in this class changes this flag, so here hasdetail depends only on whether the
     * inflated layout contains the detail panel.
     */
    private static boolean checkdetail = true;
    /**
     * Request code whose RESULT_OK result makes onActivityResult take a user_id from the returned
     * extras and refresh the detail chart.
     */
    private static final int USER_ACTIVITY = 2;
    private static final int RC_REQUEST = 10001; // request code for the purchase flow
    /**
     * Handed to the slide-menu fragment; the bundle is ignored, and the purchase is started
     * through the application object with this activity as host.
     */
    public BaseFragmentInterface.OnRequestPurchase onRequestPurchase = new BaseFragmentInterface.OnRequestPurchase() {
        @Override
        public void onRequest(Bundle bundle) {
            Log.d(getBaseContext(), "NewMain", "onRequestPurchase()");
            ((MainApplication) getApplication()).LaunchPurchase(NewMain.this);
        }
    };
    /**
     * Given to the table and menu fragments. The bundle may be null or lack user_id, and then the
     * current user is kept. The id is stored before the chart refresh, so the refresh runs after
     * the change.
     */
    public BaseFragmentInterface.OnRequestActivityRefresh onRequestActivityRefresh = new BaseFragmentInterface.OnRequestActivityRefresh() {
        @Override
        public void onRequest(Bundle bundle) {
            Log.d(getBaseContext(), "NewMain",
                    "onRequestActivityRefresh()");
            if (bundle != null && bundle.containsKey("user_id")) {
                setLastUser_id(bundle.getInt("user_id"));
            }
            // Single-pane layouts have no chart, and a two-pane layout may not have added it yet,
            // so both cases skip the update.
            if (hasdetail()) {
                FragmentEvolutionSingleChart detailactivity = (FragmentEvolutionSingleChart) getSupportFragmentManager()
                        .findFragmentByTag("fragevolutionsinglechart");
                if (detailactivity != null) {
                    detailactivity.updateview();
                }
            }
        }
    };
    /**
     * Runs the same steps as onRequestActivityRefresh: it stores an optional user_id, then
     * refreshes the detail chart if one exists. It is also handed to FragmentNewDashboard when
     * that fragment is created.
     */
    public BaseFragmentInterface.OnRequestKillFragmentandActivityRefresh onRequestKillFragmentandActivityRefresh = new BaseFragmentInterface.OnRequestKillFragmentandActivityRefresh() {
        @Override
        public void onRequest(Bundle bundle) {
            Log.d(getBaseContext(), "NewMain",
                    "onRequestKillFragmentandActivityRefresh()");
            if (bundle != null && bundle.containsKey("user_id")) {
                setLastUser_id(bundle.getInt("user_id"));
            }
            Log.d(getBaseContext(), "NewMain",
                    "getSupportFragmentManager().popBackStackImmediate()");
            if (hasdetail()) {
                FragmentEvolutionSingleChart detailactivity = (FragmentEvolutionSingleChart) getSupportFragmentManager()
                        .findFragmentByTag("fragevolutionsinglechart");
                if (detailactivity != null) {
                    detailactivity.updateview();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this instance in a static field of MainApplication; each new instance, such as
        // one created after rotation, overwrites it.
        MainApplication.NewMainContext = this;

        // Passes the saved user id through User.ValidaIDOuRetornaoMenor and stores the result
        // before any fragment is built, so later reads of getLastUser_id see the returned value.
        setLastUser_id(User.ValidaIDOuRetornaoMenor(this.getLastUser_id()));

        setContentView(R.layout.main);
        // After a configuration change the fragment manager restores the table under its tag, so a
        // new one is created only when none is found; adding one every time would stack duplicates
        // in the container.
        FragmentEvolutionTable mainactivity = (FragmentEvolutionTable) getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_DASH_BOARD);
        if (mainactivity == null) {
            mainactivity = new FragmentEvolutionTable();
            Bundle args = new Bundle();
            // The tracker type comes from the saved menu choice; a fresh install with nothing
            // saved gets Tracker_Resume.
            args.putInt("tracker_type", getTrackerTypebyPref());
            mainactivity.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragcontent_container, mainactivity, FRAGMENT_DASH_BOARD).commit();
        }
        // Callbacks are set on a new fragment and on one found by tag alike: a restored fragment
        // holds none, or a destroyed activity's.
        mainactivity.onRequestKillFragmentandActivityRefresh = onRequestKillFragmentandActivityRefresh;
        mainactivity.onRequestActivityRefresh = onRequestActivityRefresh;

        // The chart goes into the side panel only in a two-pane layout and only when no restored
        // copy exists under its tag.
        if (hasdetail() && getSupportFragmentManager().findFragmentByTag("fragevolutionsinglechart") == null) {
            FragmentEvolutionSingleChart fragdetail = new FragmentEvolutionSingleChart();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.lldetailpanel, fragdetail, "fragevolutionsinglechart").commit();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FragmentMenuSlideContent menucontent = (FragmentMenuSlideContent) getSupportFragmentManager()
                .findFragmentByTag(MENU_SLIDE_CONTENT);
        // Same find-or-create step as for the table. The detailviewid argument passes the detail
        // panel's view id to the menu fragment.
        if (menucontent == null) {
            menucontent = new FragmentMenuSlideContent();
            Bundle args = new Bundle();
            args.putInt("detailviewid", R.id.lldetailpanel);
            menucontent.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.menu_frame, menucontent, MENU_SLIDE_CONTENT).commit();
        }
        // These are reassigned on every create, whether the fragment is new or restored.
        menucontent.onRequestActivityRefresh = onRequestActivityRefresh;
        menucontent.onRequestKillFragmentandActivityRefresh = onRequestKillFragmentandActivityRefresh;
        menucontent.onRequestPurchase = onRequestPurchase;

        // check for in-app billing
        ((MainApplication) getApplication()).setup();

        // Checks whether to show the what's-new dialog; if the package lookup throws, the dialog
        // is skipped for this launch.
        try {
            showWhatsNew();
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(this, "NewMain", "onResume");
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Log.d(this, "NewMain", "onResumeFragments");
        // Title and subtitle are set on every resume of the fragments, so the subtitle shows the
        // name for whatever user id the fragments stored last.
        getSupportActionBar().setTitle(getString(R.string.app_name));
        getSupportActionBar().setSubtitle(User.get_name(this.getLastUser_id()));
    }

    public boolean hasdetail() {
        // findViewById looks in the content view, so this gives a correct answer only after
        // setContentView has run.
        return (NewMain.checkdetail && (findViewById(R.id.lldetailpanel) != null));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_main, menu);
        // Checks the item whose id was saved by the record-view cases, or menu_records_by_resume
        // if none was saved; if that id is not in this menu, nothing is checked.
        if ((menu.findItem(getPrefTrackerbyView())) != null) {
            menu.findItem(getPrefTrackerbyView()).setChecked(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    public void fireTrackerEvent(String label) {
        // Every menu event is logged with category Dashboard, action Click, the given label and
        // the value 0.
        AnalyticsUtils.getInstance(this).trackEvent("Dashboard", "Click", label, 0L);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean ret = false;

        // ret becomes true only when the home case pops the back stack; every other case, handled
        // or not, still falls through to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                // Popping inclusively up to the first entry's name clears the whole back stack and
                // returns to the table. With an empty stack, the superclass handles home instead.
                if ((getSupportFragmentManager().getBackStackEntryCount()) > 0) {
                    getSupportFragmentManager().popBackStack(
                            getSupportFragmentManager().getBackStackEntryAt(0).getName(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    ret = true;
                }
                break;
            // Contact, About, and value entry replace the table and go onto the back stack, so
            // Back or home brings the table back.
            case R.id.menu_contact:
                fireTrackerEvent("Contact");
                FragmentContact fragcontact = new FragmentContact();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragcontent_container, fragcontact, "fragmentContact")
                        .addToBackStack("fragmentContact").commit();
                break;
            case R.id.menu_about:
                fireTrackerEvent("About");
                FragmentAbout fragabout = new FragmentAbout();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragcontent_container, fragabout, "fragmentAbout").addToBackStack("fragmentAbout")
                        .commit();
                break;

            case R.id.menu_feedback:
                sendFeedback();
                break;

            case R.id.menu_records_by_resume:
                fireTrackerEvent("Records by Resume");
                // Selecting the already checked view does nothing. Otherwise the choice is saved,
                // the item is checked, and the table found by its tag is redrawn with the matching
                // Tracker type, without being rebuilt.
                if (!item.isChecked()) {
                    item.setChecked(true);
                    setPrefTrackerbyView(R.id.menu_records_by_resume);
                    ((FragmentEvolutionTable) getSupportFragmentManager().findFragmentByTag(FRAGMENT_DASH_BOARD))
                            .updateview(Tracker.Tracker_Resume);
                }
                break;

            case R.id.menu_records_by_all:
                fireTrackerEvent("Records by All");
                if (!item.isChecked()) {
                    item.setChecked(true);
                    setPrefTrackerbyView(R.id.menu_records_by_all);
                    ((FragmentEvolutionTable) getSupportFragmentManager().findFragmentByTag(FRAGMENT_DASH_BOARD))
                            .updateview(Tracker.Tracker_All);
                }
                break;

            case R.id.menu_records_by_body:
                fireTrackerEvent("Records by Body");
                if (!item.isChecked()) {
                    item.setChecked(true);
                    setPrefTrackerbyView(R.id.menu_records_by_body);
                    ((FragmentEvolutionTable) getSupportFragmentManager().findFragmentByTag(FRAGMENT_DASH_BOARD))
                            .updateview(Tracker.Tracker_Body);
                }
                break;

            case R.id.menu_records_by_health:
                fireTrackerEvent("Records by Health");
                if (!item.isChecked()) {
                    item.setChecked(true);
                    setPrefTrackerbyView(R.id.menu_records_by_health);
                    ((FragmentEvolutionTable) getSupportFragmentManager().findFragmentByTag(FRAGMENT_DASH_BOARD))
                            .updateview(Tracker.Tracker_Health);
                }
                break;

            case R.id.menu_records_by_fitness:
                fireTrackerEvent("Records by Fitness");
                if (!item.isChecked()) {
                    item.setChecked(true);
                    setPrefTrackerbyView(R.id.menu_records_by_fitness);
                    ((FragmentEvolutionTable) getSupportFragmentManager().findFragmentByTag(FRAGMENT_DASH_BOARD))
                            .updateview(Tracker.Tracker_Fitness);
                }
                break;

            case R.id.menu_addvalue:

                // An entry fragment still held under its tag is reused. Only a newly created one
                // gets the kill-and-refresh callback, and either way it is put in the container
                // again and pushed onto the back stack.
                FragmentNewDashboard fragNewDashboard = (FragmentNewDashboard) getSupportFragmentManager()
                        .findFragmentByTag("fragNewDashboard");
                if (fragNewDashboard == null) {
                    Log.d(this, "NewMain", "fragNewDashboard not exists");
                    fragNewDashboard = new FragmentNewDashboard();
                    fragNewDashboard.onRequestKillFragmentandActivityRefresh = onRequestKillFragmentandActivityRefresh;
                } else {
                    Log.d(this, "NewMain", "fragNewDashboard exists");
                }
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragcontent_container, fragNewDashboard, "fragNewDashboard")
                        .addToBackStack("fragNewDashboard").commit();

                break;

            default:
                break;
        }
        // Returns true for a handled home press; otherwise the superclass result is returned.
        return (!ret ? super.onOptionsItemSelected(item) : true);
    }

    @Override
    public void onClick(View v) {

    }

    private void sendFeedback() {
        fireTrackerEvent("Feedback");
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Opens the app's own store page by package name. If no activity can handle the market
            // URI, startActivity throws.
            i.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
            startActivity(i);
        } catch (Exception e) {
            // When the store page can't be opened, the contact screen is pushed instead, just as
            // the Contact menu item does.
            fireTrackerEvent("Comment Failed, Contact Forced");
            FragmentContact fragcontact = new FragmentContact();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragcontent_container, fragcontact, "fragmentContact")
                    .addToBackStack("fragmentContact").commit();
        }
    }

    /**
     * Saves a menu resource id, not a Tracker type; getTrackerTypebyPref converts it, and commit
     * writes it at once.
     */
    private void setPrefTrackerbyView(int option) {
        SharedPreferences prefs = this.getSharedPreferences(BaseFragmentActivity.Prefs_Tag, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ViewTrackersbyid", option);
        editor.commit();
    }

    /**
     * With nothing saved, this returns menu_records_by_resume, so the resume view is the default.
     */
    private int getPrefTrackerbyView() {
        SharedPreferences prefs = this.getSharedPreferences(BaseFragmentActivity.Prefs_Tag, MODE_PRIVATE);
        return prefs.getInt("ViewTrackersbyid", R.id.menu_records_by_resume);
    }

    private int getTrackerTypebyPref() {
        int tracker_type;

        // Maps the saved menu id to a Tracker constant; for example, menu_records_by_body gives
        // Tracker_Body. Any id that doesn't match a case falls back to Tracker_Resume.
        switch (getPrefTrackerbyView()) {
            case R.id.menu_records_by_resume:
                tracker_type = Tracker.Tracker_Resume;
                break;

            case R.id.menu_records_by_all:
                tracker_type = Tracker.Tracker_All;
                break;
            case R.id.menu_records_by_body:
                tracker_type = Tracker.Tracker_Body;
                break;
            case R.id.menu_records_by_fitness:
                tracker_type = Tracker.Tracker_Fitness;
                break;
            case R.id.menu_records_by_health:
                tracker_type = Tracker.Tracker_Health;
                break;
            default:
                tracker_type = Tracker.Tracker_Resume;
                break;
        }
        return tracker_type;
    }

    @Override
    protected void onDestroy() {
        // All three releases share one try, so an exception in one skips those after it. It is
        // only printed, and super.onDestroy always runs.
        try {
            ((MainApplication) getApplication()).FinalizaBancos();
            AnalyticsUtils.getInstance(this).finalize();
            ((MainApplication) getApplication()).FinalizaBilling();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(this.getBaseContext(), "NewMain",
                "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (!((MainApplication) getApplication()).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(this.getBaseContext(), "NewMain", "onActivityResult handled by IABUtil.");
        }
        // Looked up only in two-pane layouts, so the chart update below runs only when both the
        // panel and the fragment exist.
        BaseFragment detailactivity = null;

        // Only USER_ACTIVITY and RC_REQUEST go on to the billing analytics event below; any other
        // request code returns before it.
        switch (requestCode) {
            case USER_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    if (hasdetail()) {
                        detailactivity = (BaseFragment) getSupportFragmentManager().findFragmentByTag(
                                "fragevolutionsinglechart");
                    }
                    // The user id changes only when the returned intent carries extras with
                    // user_id; otherwise the chart refreshes for the current user.
                    if (data != null && data.getExtras() != null && data.getExtras().containsKey("user_id")) {
                        setLastUser_id(data.getExtras().getInt("user_id"));
                    }

                    if (hasdetail() && detailactivity != null) {
                        ((FragmentEvolutionSingleChart) detailactivity).updateview();
                    }
                }
                break;
            case RC_REQUEST:
                break;
            default:
                return;
        }

        // Sent for both handled request codes. A missing intent or missing RESPONSE_CODE gives the
        // label BILLING_RESPONSE_RESULT_0.
        int responseCode = getResponseCodeFromIntent(data);
        AnalyticsUtils.getInstance(this).trackEvent(
                "Dashboard",
                "BILLING",
                "BILLING_RESPONSE_RESULT_" + String.valueOf(responseCode), 0L);
    }

    // The response code may arrive as an Integer or a Long
    int getResponseCodeFromIntent(Intent i) {
        // A null intent, missing extras or a missing key gives 0. A Long is cut to an int, so 5L
        // gives 5, and a value of any other type gives 999.
        Object responseCode = (i == null || i.getExtras() == null) ? null : i.getExtras().get("RESPONSE_CODE");
        if (responseCode == null) {
            return 0;
        } else if (responseCode instanceof Integer) {
            return ((Integer) responseCode);
        } else if (responseCode instanceof Long) {
            return (int) ((Long) responseCode).longValue();
        } else {
            return 999;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(this.getBaseContext(), "NewMain", "onSaveInstanceState()");

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(this.getBaseContext(), "NewMain", "onRestoreInstanceState()");
    }

    public void showRemoveAdsOption() {
        // If the menu fragment has not been added, there is nothing to change and this call does
        // nothing; hideRemoveAdsOption works the same way.
        FragmentMenuSlideContent menucontent = (FragmentMenuSlideContent) getSupportFragmentManager()
                .findFragmentByTag(MENU_SLIDE_CONTENT);
        if (menucontent != null) {
            menucontent.showRemoveAdsOption();
        }
    }

    public void hideRemoveAdsOption() {
        FragmentMenuSlideContent menucontent = (FragmentMenuSlideContent) getSupportFragmentManager()
                .findFragmentByTag(MENU_SLIDE_CONTENT);
        if (menucontent != null) {
            menucontent.hideRemoveAdsOption();
        }
    }

    private void writeWhatsNewsRead() throws PackageManager.NameNotFoundException {
        // Saves the installed versionCode, which marks the dialog for this build as seen.
        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        int versionCode = pInfo.versionCode;

        SharedPreferences prefs = this.getSharedPreferences(BaseFragmentActivity.Prefs_Tag, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("WhatsNewsRead", versionCode);
        editor.commit();
    }

    private boolean getWhatsNewsRead() throws PackageManager.NameNotFoundException {
        // A missing entry reads as 0, so a first launch shows the dialog unless versionCode is 0.
        // A saved 11 against an installed 12 also shows it.
        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        int versionCode = pInfo.versionCode;
        SharedPreferences prefs = this.getSharedPreferences(BaseFragmentActivity.Prefs_Tag, MODE_PRIVATE);
        int option = prefs.getInt("WhatsNewsRead", 0);
        return (option == versionCode);
    }

    public void showWhatsNew() throws PackageManager.NameNotFoundException {

        // The dialog appears only when the saved versionCode differs from the installed one, so
        // each build shows it once.
        if (!getWhatsNewsRead()) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewMain.this);
            alertDialog.setTitle(getString(R.string.what_s_new));
            alertDialog.setMessage(getString(R.string.newsofversion));
            // Pressing OK saves the current versionCode, so later launches of the same build skip
            // the dialog.
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        writeWhatsNewsRead();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Dismissing with Back also saves the version, so cancelling counts as seen. A close
            // that fires neither listener saves nothing, and the dialog shows again on the next
            // create.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        writeWhatsNewsRead();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            alertDialog.show();
        }

    }
}
