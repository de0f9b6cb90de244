/*
 * Covers the contact, about and feedback menus and the remove-ads purchase path of the real
 * activity. Menu items are dispatched straight to onOptionsItemSelected, and started intents are
 * read back from the application shadow. Purchases never reach a store: one test replaces the
 * app's billing helper by reflection to record which SKU it launches, and another calls the app's
 * private purchase listener with chosen results. Static ad and purchase flags are reset after each
 * test.
 */
package br.com.zenlalor.bhftrackersimpleversion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import br.com.quavirex.library.baseactivities.BaseFragmentActivity;
import br.com.quavirex.library.fragments.FragmentAbout;
import br.com.zenlalor.edutils.billing.IabHelper;
import br.com.zenlalor.edutils.billing.IabResult;
import br.com.zenlalor.edutils.billing.Purchase;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

/** Jobs 15 (contact, about, feedback) and 14's remove-ads row, paid only by code in this test. */
@RunWith(RobolectricTestRunner.class)
public class MenusAndPurchaseTest {

    private NewMain main;

    @Before
    public void start() {
        main = Robolectric.buildActivity(NewMain.class).setup().get();
        idle();
    }

    @After
    public void resetStatics() {
        // These statics outlive each test in the same JVM, so they are reset to their unpaid
        // values.
        MainApplication.purchased_rem_ads = false;
        BaseFragmentActivity.ShowAds = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id) {
        // Inflates the main menu into an ActionBarSherlock MenuBuilder and dispatches the chosen
        // item directly.
        MenuBuilder menu = new MenuBuilder(main);
        main.getSupportMenuInflater().inflate(R.menu.menu_main, menu);
        main.onOptionsItemSelected(menu.findItem(id));
        idle();
    }

    /** Puts a helper in MainApplication that notes the SKU of each purchase flow it is asked for. */
    private String[] recordPurchaseLaunches() throws Exception {
        final String[] launched = {null};
        // Swaps the private mHelper for a subclass that records the SKU and then calls the normal
        // flow.
        Field f = MainApplication.class.getDeclaredField("mHelper");
        f.setAccessible(true);
        f.set(main.getApplication(), new IabHelper(main, "") {
            @Override
            public void launchPurchaseFlow(Activity a, String sku, int rc, OnIabPurchaseFinishedListener l, String x) {
                launched[0] = sku;
                super.launchPurchaseFlow(a, sku, rc, l, x);
            }
        });
        return launched;
    }

    private Intent nextStarted() {
        // Takes the next intent that was started, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void contactAboutAndFeedbackMenus() {
        menu(R.id.menu_contact);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("fragmentContact"));
        main.findViewById(R.id.llmail).performClick();
        // The mail row starts a chooser that wraps an ACTION_SEND addressed to the contact string.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {main.getString(R.string.contatc_email)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        main.findViewById(R.id.llgoogleplus).performClick();
        // Each social row opens the link string of the same name.
        assertEquals(main.getString(R.string.googleplus_link), nextStarted().getDataString());
        main.findViewById(R.id.llfacebook).performClick();
        assertEquals(main.getString(R.string.facebook_link), nextStarted().getDataString());

        menu(R.id.menu_about);
        FragmentAbout about = (FragmentAbout) main.getSupportFragmentManager().findFragmentByTag("fragmentAbout");
        TextView text = (TextView) ((ViewGroup) about.getView()).getChildAt(0);
        // The about screen's first child shows the app name and its version on two lines.
        assertEquals("BHF Tracker\n1.0", text.getText().toString());

        menu(R.id.menu_feedback);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Feedback opens the store page for this package.
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }

    @Test
    public void feedbackWithoutStoreShowsContact() {
        main.getSupportFragmentManager().popBackStackImmediate();
        // checkActivities(true) makes starting an activity that nothing resolves fail, and the app
        // then falls back to the contact screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu(R.id.menu_feedback);
        assertNull(nextStarted());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fragmentContact").isVisible());
    }

    @Test
    public void removeAdsAnsweredUnpaidKeepsAdsAndRow() throws Exception {
        String[] launched = recordPurchaseLaunches();
        View row = main.findViewById(R.id.llconfig_removeAds);
        row.performClick();
        idle();
        // The flow was launched for the remove-ads SKU, but no result arrives, so nothing is paid.
        assertEquals(main.getString(R.string.SKU_Remove_Ads), launched[0]);
        assertFalse(MainApplication.purchased_rem_ads);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutAdMobs).getVisibility());
        // The ad container stays visible and keeps its one child.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.layoutAdMobs)).getChildCount());
        main.getSlidingMenu().toggle();
        idle();
        // Reopening the side menu still shows the row.
        assertEquals(View.VISIBLE, row.getVisibility());
    }

    @Test
    public void paidPathHidesAdsAndRowAndRecordsPurchase() throws Exception {
        MainApplication app = (MainApplication) main.getApplication();
        // Reads the app's private listener so that billing results can be delivered by hand.
        Field f = MainApplication.class.getDeclaredField("mPurchaseFinishedListener");
        f.setAccessible(true);
        IabHelper.OnIabPurchaseFinishedListener listener = (IabHelper.OnIabPurchaseFinishedListener) f.get(app);
        String sku = main.getString(R.string.SKU_Remove_Ads);
        View row = main.findViewById(R.id.llconfig_removeAds);

        // a failed result or another item pays nothing
        listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED, "no"),
                new Purchase(sku, ""));
        listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "ok"),
                new Purchase("other", ""));
        assertFalse(MainApplication.purchased_rem_ads);
        assertEquals(View.VISIBLE, row.getVisibility());

        // An OK result for the remove-ads SKU sets the paid flag, clears ShowAds, and hides both
        // the ads and the row.
        listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "ok"),
                new Purchase(sku, ""));
        assertTrue(MainApplication.purchased_rem_ads);
        assertFalse(BaseFragmentActivity.ShowAds);
        assertEquals(View.GONE, main.findViewById(R.id.layoutAdMobs).getVisibility());
        assertEquals(View.GONE, row.getVisibility());
        main.getSlidingMenu().toggle();
        idle();
        // The row stays hidden after the side menu is reopened.
        assertEquals(View.GONE, row.getVisibility());
        String[] launched = recordPurchaseLaunches();
        // Once paid, clicking the row launches no purchase flow.
        row.performClick();
        assertNull(launched[0]);
    }
}
