/*
 * Runs process-wide startup and in-app purchase handling for removing ads. onCreate optionally
 * turns on StrictMode, opens the local database, sets static flags read by the shared activity and
 * fragment base classes, and logs a page view with the app version and record count. setup()
 * creates the billing helper and starts its setup; on success it queries the inventory, and
 * mGotInventoryListener sets purchased_rem_ads and shows ads when the item is not owned.
 * LaunchPurchase starts the purchase flow, and mPurchaseFinishedListener hides ads once the
 * remove-ads item is bought. The callbacks cast the static NewMainContext to BaseFragmentActivity
 * and NewMain, so it must hold a NewMain activity before they run, and setup() must come before
 * LaunchPurchase or handleActivityResult.
 */
package br.com.zenlalor.bhftrackersimpleversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.StrictMode;

import br.com.quavirex.library.baseactivities.BaseFragmentActivity;
import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.quavirex.library.classes.Tracker;
import br.com.quavirex.library.classesDB.BancoLocal;
import br.com.zenlalor.edutils.AnalyticsUtils;
import br.com.zenlalor.edutils.Log;
import br.com.zenlalor.edutils.Util;
import br.com.zenlalor.edutils.billing.IabHelper;
import br.com.zenlalor.edutils.billing.IabResult;
import br.com.zenlalor.edutils.billing.Inventory;
import br.com.zenlalor.edutils.billing.Purchase;

@SuppressLint("NewApi")
public class MainApplication extends Application {

    // Tag for logging
    private static final String TAG = "MainApplication";
    
    /**
     * Used both as the database name given to BancoLocal.storecontext and as
     * BaseFragmentActivity.Prefs_Tag.
     */
    private static final String NOME_BANCO = "quavirex";
    /**
     * Never assigned in this class; the billing callbacks cast it, so a null or non-NewMain value
     * makes them throw.
     */
    public static Context NewMainContext = null;
    /**
     * Assigned in onCreate and used for the analytics calls inside setup's callback.
     */
    private static Context mContext = null;

    // Has Remove Ads been purchased?
    public static boolean purchased_rem_ads = false;

    // Has the BILLING been setuped?
    public static boolean billing_setuped = false;


    // The helper object
    private IabHelper mHelper;

    // Request code for our purchase
    private static final int RC_REQUEST = 10001;

    /**
     * Left false, so the StrictMode block in onCreate is skipped.
     */
    private boolean stricmode = false;

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        // The policies are installed before super.onCreate, so the database opening below is
        // checked too; penaltyDeath kills the process on a leaked SQLite object or closeable.
        if (stricmode) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        }
        
        super.onCreate();
        mContext = this;

        // Errors are logged rather than thrown, so startup goes on even if the database failed to
        // open.
        InicializaBancoDados();

        Log.d(this, TAG, "onCreate()");

        AnalyticsUtils.setStaticUACODE(this, AnalyticsUtils.UACODE_BHF_TRACKER_GOOGLE_PLAY);
        
        // Static settings shared with the library base classes; every activity and fragment
        // created later reads these values.
        BaseFragmentActivity.Prefs_Tag = NOME_BANCO;
        BaseFragment.checkdualpanel = true;
              
	    // Builds "versionCode-versionName", e.g. code 12 and name 1.3 give "12-1.3"; if the
	    // package lookup fails it stays empty and the page reads "/Dashboard  RecordCount n".
	    String versao = "";
	    try {
	        versao = String.valueOf(getPackageManager().getPackageInfo(
	                getPackageName(), 0).versionCode)
	                + "-"
	                + String.valueOf(getPackageManager().getPackageInfo(
	                        getPackageName(), 0).versionName);
	    } catch (PackageManager.NameNotFoundException e) {
	    }

	    // Sent on each process start, after the database initialisation above has run.
	    AnalyticsUtils.getInstance(this).trackPageView(
	            "/Dashboard " + versao + " RecordCount "
	                    + String.valueOf(Tracker.recordcount()));
    }

    // Callback for when the inventory query is finished
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Receives the result of the queryInventoryAsync call made in setup's success path.
        @Override
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {

            Log.d(MainApplication.this.getApplicationContext(), TAG,
                    "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                // A failed query leaves purchased_rem_ads and the ad state as they were.
                return;
            }

            Log.d(MainApplication.this.getApplicationContext(), TAG,
                    "Query inventory was successful.");

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload, see verifyDeveloperPayload().
             */

            // Do we have Remove_Ads?
            Purchase remove_Ads_Pruchase = inventory
                    .getPurchase(getString(R.string.SKU_Remove_Ads));

            // Only a purchase that exists and passes verifyDeveloperPayload counts as owned; a
            // missing purchase gives null and false.
            purchased_rem_ads = (remove_Ads_Pruchase != null && verifyDeveloperPayload(remove_Ads_Pruchase));

            // Only the not-owned case changes the UI; when the item is owned nothing is hidden
            // here.
            if (!purchased_rem_ads) {
                ((BaseFragmentActivity) NewMainContext).showAds();
                ((NewMain) NewMainContext).showRemoveAdsOption();
            }

            // Logs the library's static ShowAds flag, which this listener does not set.
            Log.d(MainApplication.this.getApplicationContext(), TAG,
                    "ShowAds (Inventory) "
                            + ((BaseFragmentActivity.ShowAds) ? "TRUE" : "FALSE"));

            Log.d(MainApplication.this.getApplicationContext(), TAG,
                    "Initial inventory query finished; enabling main UI.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Called by the helper when the flow started in LaunchPurchase completes.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(MainApplication.this.getApplicationContext(), TAG,
                    "Purchase finished: " + result + ", purchase: " + purchase);

            // Failed or unverified purchases return without touching the ad state.
            if (result.isFailure()) {
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                return;
            }

            Log.d(MainApplication.this.getApplicationContext(), TAG,
                    "Purchase successful.");

            // Only the remove-ads SKU is acted on; any other SKU is logged as successful and
            // otherwise ignored.
            if (purchase.getSku().equals(getString(R.string.SKU_Remove_Ads))) {
                // bought the remove_Ads item
                Log.d(MainApplication.this.getApplicationContext(), TAG,
                        "Purchase is Remove Ads. Congratulating user.");

               ((BaseFragmentActivity) NewMainContext).hideAds();
                
                ((NewMain) NewMainContext).hideRemoveAdsOption();
                ((NewMain) NewMainContext).fireTrackerEvent("Purchase_Rem_Ads");
                // LaunchPurchase checks this flag, so no second purchase flow is started
                // afterwards.
                purchased_rem_ads = true;
                
            }
        }
    };

    /**
     * Both listeners depend on this result to decide ownership.
     */
    boolean verifyDeveloperPayload(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();

        // The developer payload is not checked; every purchase is accepted.
        return true;
    }

    /**
     * Closes and reopens the shared database under the same name; unlike InicializaBancoDados it
     * does not run ChecaTables.
     */
    public void ReInicializaBancoDados() {
        try {
            BancoLocal.storecontext(this, NOME_BANCO);
            BancoLocal.Fechar();
            BancoLocal.getInstance().Abrir();
            Log.i(this, "BD", "Banco dados local reinicializado com sucesso");
        } catch (Exception e) {
            Log.e(this, "Erro ao reinicializar banco dados", e.toString());
        }
    }

    /**
     * Stores this context and NOME_BANCO first, then opens the instance and runs ChecaTables; any
     * exception is only logged.
     */
    public void InicializaBancoDados() {
        try {
            BancoLocal.storecontext(this, NOME_BANCO);
            BancoLocal.getInstance().Abrir();
            BancoLocal.getInstance().ChecaTables();
            Log.i(this, "BD", "Banco dados local inicializado com sucesso");
        } catch (Exception e) {
            Log.e(this, "Erro ao inicializar banco dados", e.toString());
        }
    }

    /**
     * Closes the shared database with no reopen.
     */
    public void FinalizaBancos() {
        BancoLocal.Fechar();
    }

    /**
     * After this, LaunchPurchase and handleActivityResult dereference a null mHelper until setup()
     * runs again.
     */
    public void FinalizaBilling() {
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;

    }

    /**
     * Each call builds a new helper that replaces mHelper.
     */
    public void setup() {
        // The app's billing public key comes from the string resources
        mHelper = new IabHelper(this, getString(R.string.BILLING));

        // Helper debug logging follows Util.isDebugMode.
        mHelper.enableDebugLogging(Util.isDebugMode(this));

        Log.d(this, TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(MainApplication.this.getApplicationContext(), TAG,
                        "Setup finished.");

                // On failure ShowAds is forced true, billing_setuped stays false, the remove-ads
                // option is hidden and no inventory is queried.
                if (!result.isSuccess()) {
                    // Billing is not available: keep showing ads.
                    BaseFragmentActivity.ShowAds = true;
                    
                    AnalyticsUtils.getInstance(
                            mContext)
                            .trackEvent("Dashboard", "BILLING",
                                    "BILLING_NOT_SUPPORTED", 0L);
                    

                    ((NewMain) NewMainContext).hideRemoveAdsOption();
                    return;
                }
                
                AnalyticsUtils.getInstance(
                        mContext)
                        .trackEvent("Dashboard", "BILLING",
                                "BILLING_SUPPORTED", 0L);
                        
                
                // Set only on successful setup.
                billing_setuped = true;

                // IAB is fully set up. Now, let's get an inventory of stuff we
                // own.
                Log.d(MainApplication.this.getApplicationContext(), TAG,
                        "Setup successful. Querying inventory.");
                // The result arrives in mGotInventoryListener.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    public void LaunchPurchase(Activity activity) {

        // Does nothing once the item is owned; otherwise needs mHelper from setup().
        if (!purchased_rem_ads) {
            AnalyticsUtils.getInstance(mContext).trackEvent("Dashboard","BILLING","LAUNCH_PURCHASE_ACTIVITY", 0L);
            
            // The empty payload is never compared, since verifyDeveloperPayload does not check it.
            String payload = "";
            mHelper.launchPurchaseFlow(activity,getString(R.string.SKU_Remove_Ads),RC_REQUEST,mPurchaseFinishedListener,payload);

        }
    }

    /**
     * The activity passed to LaunchPurchase should forward its onActivityResult here so that
     * RC_REQUEST results reach the helper; returns the helper's answer.
     */
    public boolean handleActivityResult(int requestCode, int resultCode,
            Intent data) {
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
