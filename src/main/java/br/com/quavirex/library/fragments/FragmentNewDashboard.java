/*
 * Shows the dashboard for the last user: weight and body-fat summary tiles, plus fitness and
 * health tracker lists, and opens an entry or sub-dashboard fragment when one is tapped. Each
 * onResume restarts a loader whose background step does nothing. Creating the loader hides the
 * scroll view behind a progress bar. When it finishes, updateDashboardview rebuilds both list
 * adapters and sets the has-value and has-goal flags, then calls showInfosCurrentUser, which reads
 * those flags. onClick also branches on the same flags, so what a tap does depends on the last
 * completed refresh.
 */
package br.com.quavirex.library.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.quavirex.library.R;
import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.quavirex.library.basefragments.BaseFragmentInterface;
import br.com.quavirex.library.classes.Tracker;
import br.com.quavirex.library.classes.TrackerConfig;
import br.com.quavirex.library.classes.UNITS;
import br.com.quavirex.library.classes.User;
import br.com.zenlalor.edutils.Log;
import br.com.zenlalor.edutils.Util;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.util.Calendar;

public class FragmentNewDashboard extends BaseFragment implements View.OnClickListener {
	protected final static int HEALTH_ACTIVITY = 0;
	
	private static int WEIGHT_ACTIVITY = 1;
	private static int USER_ACTIVITY = 2;
	private static int BODYFATPERC_ACTIVITY = 3;
	private static int FITNESS_ACTIVITY = 5;
	/**
	 * These four flags are false until updateDashboardview first runs, and are rewritten on every
	 * load. showInfosCurrentUser and onClick read them instead of querying again.
	 */
	private boolean hasWeighttrackvalue;
	private boolean hasBodyFattrackvalue;
	private boolean hasgoalweight;
	private boolean hasgoalbodyfat;
	/**
	 * The tile layouts are kept so onClick can tell which tile was tapped by reference equality.
	 */
	private LinearLayout llweight;
	private LinearLayout llbodyfatperc;
	private LinearLayout llblood_tracker;
	private LinearLayout llbody_measurements;
	private LinearLayout llfitness_activities;
	private ListView lvfitness;
	/**
	 * Both adapters are replaced on every refresh. The item click listeners look up the tapped
	 * item by position in them, so they must be the adapters currently set on the lists.
	 */
	private ArrayAdapter<TrackerConfig> fitnessadaptor;
	private ArrayAdapter<TrackerConfig> healthadaptor;
	private ListView lvhealth;
	/**
	 * The loader callbacks toggle these two views: the progress bar shows while loading, and the
	 * scroll view shows once the dashboard is filled.
	 */
	private ProgressBar progress;
	private ScrollView dashboardscroll;
	
	//On request refresh Activity
		private BaseFragmentInterface.OnRequestKillFragmentandActivityRefresh on_DashBoard_RequestKillFragmentandActivityRefresh = new BaseFragmentInterface.OnRequestKillFragmentandActivityRefresh() {
			@Override
			public void onRequest(Bundle bundle) {
				// Passes the child's request on to this fragment's own inherited callback. This
				// field is read when the request fires, not when the wrapper is handed out. If the
				// host never set it, the request is dropped.
				if(onRequestKillFragmentandActivityRefresh!=null)
				{
					onRequestKillFragmentandActivityRefresh.onRequest(bundle);
				}
			}
		};
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		Log.d(getActivity(), "Dashboard", "onCreateView()");
	    // The layout is inflated without a parent, so the container is not used here.
	    View v = inflater.inflate(R.layout.fragment_newdashboard, null);
	    
	    
	    llweight = (LinearLayout) v.findViewById(R.id.llweight);
	    llweight.setOnClickListener(this);
	    
	    llbodyfatperc = (LinearLayout) v.findViewById(R.id.llbodyfatperc);
	    llbodyfatperc.setOnClickListener(this);
	    
	    llblood_tracker = (LinearLayout) v.findViewById(R.id.llblood_tracker);
	    llblood_tracker.setOnClickListener(this);
	    
	    llbody_measurements = (LinearLayout) v.findViewById(R.id.llbody_measurements);
	    llbody_measurements.setOnClickListener(this);
	    
	    llfitness_activities = (LinearLayout) v.findViewById(R.id.llfitness_workouts);
	    llfitness_activities.setOnClickListener(this);
	    
	    lvfitness =  (ListView) v.findViewById(R.id.dashboad_lvFitness);
	    lvfitness.setOnItemClickListener(lvfitnessitemclicklistener);
	    
	    lvhealth =  (ListView) v.findViewById(R.id.dashboard_lvHealth);
	    lvhealth.setOnItemClickListener(lvhealthitemclicklistener);
	   
	    progress = (ProgressBar) v.findViewById(R.id.progress);
	    dashboardscroll = (ScrollView) v.findViewById(R.id.dashboard_scroll); 
	    
	    // The fragment instance is kept across configuration changes, so the flags and callbacks
	    // survive. The views are still rebuilt through this method each time.
	    setRetainInstance(true);
	    return v;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu below to be called at all.
        setHasOptionsMenu(true);
        
    }
    
    @Override
	public void onStart() {
		super.onStart();
		setTitle(getString(R.string.app_name));
		// The subtitle is the name of the user whose id getLastUser_id returns, the same id the
		// dashboard data is loaded for.
		setSubTitle(User.get_name(getLastUser_id()));
	}
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	Log.d(getActivity(), "Dashboard", "onCreateOptionsMenu()");
    	// Any exception from hiding the menusystem group is swallowed, so the dashboard menu below
    	// is still inflated.
    	try {
    		menu.setGroupVisible(R.id.menusystem, false);	
		} catch (Exception e) {
		}
    	inflater.inflate(R.menu.menu_main_minus_add, menu);
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Restarting rather than reusing the loader makes onCreateLoader run on every resume,
    	// including on return from a child fragment. That shows the progress bar again and leads
    	// to a fresh updateDashboardview with the latest stored values.
    	getLoaderManager().restartLoader(BaseID, null, this);
    }
    
    public void updateDashboardview()
	{
  		Log.d(getActivity(), "Dashboard", "updateDashboardview("+getLastUser_id()+")");
		User user = User.Instanciar(getLastUser_id());
		
		//Fitness list
		fitnessadaptor = TrackerConfig.Fitness_arrayAdapter(getActivity(), user._userunit);
	    lvfitness.setAdapter(fitnessadaptor);
	    
	    //Health list
	    healthadaptor = TrackerConfig.Health_arrayAdapter(getActivity(), user._userunit);
	    lvhealth.setAdapter(healthadaptor);
	    
		//check if has current weight value
		hasWeighttrackvalue = 	Tracker.hastrackvalue(user._id, "W");
		// A goal counts only when it is strictly positive. With a stored value, the title sits at
		// the bottom and the last-value row is shown. With neither a value nor a goal, the title
		// becomes the discovery prompt and the row is hidden. With a goal but no value, the row is
		// hidden and the plain title is centred.
		hasgoalweight =			(user._goalweight > 0.0);
	    //Weight
		if(hasWeighttrackvalue)//Show HasWeight
	    {
			((TextView)this.getView().findViewById(R.id.dashboard_tvweight)).setGravity(Gravity.BOTTOM);
			((TextView)this.getView().findViewById(R.id.dashboard_tvweight)).setText(getString(R.string.Weight));
			((LinearLayout)this.getView().findViewById(R.id.dashboard_lllastweight)).setVisibility(View.VISIBLE);
	    }
	    else if(!hasWeighttrackvalue && !hasgoalweight)
	    {
	    	((TextView)this.getView().findViewById(R.id.dashboard_tvweight)).setText(getString(R.string.Discoveryouridealweight));
	    	((TextView)this.getView().findViewById(R.id.dashboard_tvweight)).setGravity(Gravity.CENTER_VERTICAL);
	    	((LinearLayout)this.getView().findViewById(R.id.dashboard_lllastweight)).setVisibility(View.GONE);
	    }
	    else if(!hasWeighttrackvalue && hasgoalweight)
	    {
	    	((TextView)this.getView().findViewById(R.id.dashboard_tvweight)).setGravity(Gravity.CENTER_VERTICAL);
	    	((TextView)this.getView().findViewById(R.id.dashboard_tvweight)).setText(getString(R.string.Weight));
			((LinearLayout)this.getView().findViewById(R.id.dashboard_lllastweight)).setVisibility(View.GONE);
	    }
	    
		//check if has current bodyfat value
		hasBodyFattrackvalue = 	Tracker.hastrackvalue(user._id, "BF");
		// Both else-if conditions below together come down to having no body-fat value, so the
		// goal flag does not change this layout. The title text is left as the layout sets it.
		hasgoalbodyfat = 		(user._goalbodyfatperc > 0);
		
	    //Bodyfat
	    if(hasBodyFattrackvalue)//HasBodyFat
	    {
		    ((TextView)this.getView().findViewById(R.id.dashboard_tvbodyfat)).setGravity(Gravity.BOTTOM);
	    	((LinearLayout)this.getView().findViewById(R.id.dashboard_lllastbodyfat)).setVisibility(View.VISIBLE);
			
	    }
	    else if((!hasBodyFattrackvalue && !hasgoalbodyfat ) || (!hasBodyFattrackvalue && hasgoalbodyfat))
	    {
	    	((TextView)this.getView().findViewById(R.id.dashboard_tvbodyfat)).setGravity(Gravity.CENTER_VERTICAL);
		    ((LinearLayout)this.getView().findViewById(R.id.dashboard_lllastbodyfat)).setVisibility(View.GONE);
	    }
	    
	    // This must come after the flags above are set, because showInfosCurrentUser reads them to
	    // decide which rows to fill.
	    showInfosCurrentUser(user);
	}    
    
   /**
    * Fills the last value, its age label and the distance to goal for each metric whose flag is
    * set. It relies on the flags from updateDashboardview and skips a metric entirely when its
    * flag is false.
    */
   public void showInfosCurrentUser(User user)
    {
	   Log.d(getActivity(), "Dashboard", "showInfosCurrentUser("+getLastUser_id()+")");
        Tracker lasttracker;
        
        //Get Last Weight Value
        if(hasWeighttrackvalue)
        {
        	// Relies on the flag meaning a W entry exists; the returned tracker is dereferenced
        	// without a null check.
        	lasttracker = Tracker.lastTracker(user._id, "W", user._userunit);
        	if(DateUtils.isToday(lasttracker._date.getTime()))
        	{
        		((TextView)getView().findViewById(R.id.dashboard_tvdatelastweight)).setText(getString(R.string.today)+":");
        	}
        	else
        	{
            	Calendar cal = Calendar.getInstance();
            	// Counts days from the last entry to now. Today was already handled above, so 1
            	// shows the yesterday label, and any other count, for example 3, shows "3 " plus
            	// the days-ago text and a colon.
            	int daysbetween = Util.daysBetween(lasttracker._date, cal.getTime());
            	switch (daysbetween) {
    				case 1:
    					((TextView)getView().findViewById(R.id.dashboard_tvdatelastweight)).setText(getString(R.string.yesterday)+":");
    					break;

    				default:
    					((TextView)getView().findViewById(R.id.dashboard_tvdatelastweight)).setText(daysbetween+" " + getString(R.string.days_ago)+":");
    					break;
    			}            	
        	}
        	
            ((TextView)getView().findViewById(R.id.dashboard_tvlastweight)).setText(Util.DoubleToString(lasttracker._value, 2)+ " " + UNITS.WeightUnit(user._userunit));

            // A goal of exactly zero shows the not-defined text. Any other goal, including a
            // negative one, reaches the difference branch, although hasgoalweight counts only
            // positive goals.
            if(user._goalweight==0)
            	((TextView)getView().findViewById(R.id.dashboard_tvtogoalweight)).setText(R.string.not_defined);
            else
            {
            	// Difference is goal minus last value. For example, goal 70 with last 75 shows
            	// "-5.00" plus the unit, and goal 80 shows "+5.00". Equal values show the zero
            	// difference without a sign.
            	Double difvalue = user._goalweight - lasttracker._value;
            	if(difvalue<=0)
            		((TextView)getView().findViewById(R.id.dashboard_tvtogoalweight)).setText(Util.DoubleToString(difvalue, 2) + " " + UNITS.WeightUnit(user._userunit));
               else if(difvalue>0)
            		((TextView)getView().findViewById(R.id.dashboard_tvtogoalweight)).setText("+" + Util.DoubleToString(difvalue, 2) + " " + UNITS.WeightUnit(user._userunit));
            }
        }
        
        if(hasBodyFattrackvalue)
        {
        	// Same precondition as for weight: the flag must mean a BF entry exists, since the
        	// result is used without a check.
        	lasttracker = Tracker.lastTracker(user._id, "BF", user._userunit);
        	if(DateUtils.isToday(lasttracker._date.getTime()))
        	{
        		((TextView)getView().findViewById(R.id.dashboard_tvdatelastbodyfat)).setText(getString(R.string.today)+":");
        	}
        	else
        	{
            	Calendar cal = Calendar.getInstance();
            	// The age label follows the same rule as weight: 1 gives yesterday, and other
            	// counts give the number followed by the days-ago text.
            	int daysbetween = Util.daysBetween(lasttracker._date, cal.getTime());
            	switch (daysbetween) {
    				case 1:
    					((TextView)getView().findViewById(R.id.dashboard_tvdatelastbodyfat)).setText(getString(R.string.yesterday)+":");
    					break;

    				default:
    					((TextView)getView().findViewById(R.id.dashboard_tvdatelastbodyfat)).setText(daysbetween+" " + getString(R.string.days_ago)+":");
    					break;
    			}            	
        	}
        	
            ((TextView)getView().findViewById(R.id.dashboard_tvlastbodyfat)).setText(Util.DoubleToString(lasttracker._value, 1)+ " " + "%");

            if(user._goalbodyfatperc==0)
            	((TextView)getView().findViewById(R.id.dashboard_tvtogoalbodyfat)).setText(R.string.not_defined);
            else
            {
            	// Goal minus last value, to one decimal. Goal 20 with last 23.4 shows "-3.4 %",
            	// and goal 25 shows "+1.6 %". Both branches produce the same space-then-percent
            	// suffix.
            	Double difvalue = user._goalbodyfatperc - lasttracker._value;
            	if(difvalue<=0)
            		((TextView)getView().findViewById(R.id.dashboard_tvtogoalbodyfat)).setText(Util.DoubleToString(difvalue, 1) + " " + "%");
               else if(difvalue>0)
            		((TextView)getView().findViewById(R.id.dashboard_tvtogoalbodyfat)).setText("+" + Util.DoubleToString(difvalue, 1) + " %");
            }
        }
    }

   @Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Copies the request code into the intent under "requestCode" before launching, so the
		// started activity can read which request it serves.
		intent.putExtra("requestCode", requestCode);
		super.startActivityForResult(intent, requestCode);
	}
	
   /**
    * A tapped fitness item opens the value-entry fragment for that item's tracker type. It passes
    * along the inherited refresh callback directly, not the dashboard wrapper.
    */
   private AdapterView.OnItemClickListener lvfitnessitemclicklistener = new AdapterView.OnItemClickListener() {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 TrackerConfig trackerconfig = fitnessadaptor.getItem(position);
		 fireTrackerEvent(trackerconfig._title);
			//Set Type
		 Bundle args = new Bundle();
		 args.putString("Type", trackerconfig._type);
			
			FragmentStoreValue fragmentstorevalue = new FragmentStoreValue();
			fragmentstorevalue.setArguments(args);
			fragmentstorevalue.onRequestKillFragmentandActivityRefresh = onRequestKillFragmentandActivityRefresh;
			
			
			// Replacing the content container and adding to the back stack means Back returns to
			// the dashboard. Its onResume then reloads the data.
			getActivity().getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragcontent_container, fragmentstorevalue, "fragstoreValue")
							.addToBackStack(null)
							.commit();
	}
};
  /**
   * Same flow as the fitness list, but the item is read from the health adapter.
   */
  private AdapterView.OnItemClickListener lvhealthitemclicklistener = new AdapterView.OnItemClickListener() {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 TrackerConfig trackerconfig = healthadaptor.getItem(position);
		 fireTrackerEvent(trackerconfig._title);
			//Set Type
		 Bundle args = new Bundle();
		 args.putString("Type", trackerconfig._type);
			
			FragmentStoreValue fragmentstorevalue = new FragmentStoreValue();
			fragmentstorevalue.setArguments(args);
			fragmentstorevalue.onRequestKillFragmentandActivityRefresh = onRequestKillFragmentandActivityRefresh;
			
			
			getActivity().getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragcontent_container, fragmentstorevalue, "fragstoreValue")
							.addToBackStack(null)
							.commit();
	}
};

public void fireTrackerEvent(String item)
	{
		// Each dashboard tap is logged with category "Dashboard", action "Click" and the given
		// label.
		trackEvent("Dashboard", "Click", item);
	}
	

    @Override
    public void onClick(View v) {
    	if(v==llweight)
    	{
    		// Uses the flags from the last refresh. With no weight value and no goal, the BMI
    		// calculator opens in discovery mode. Otherwise the weight entry screen opens with
    		// Type "W".
    		if(!hasWeighttrackvalue && !hasgoalweight)
	    	{
    			fireTrackerEvent("Discover Weight");
    			Bundle args = new Bundle();
    			args.putBoolean("Discoverweight", true);

	    		FragmentBMICalculator fragmentbmicalculator = new FragmentBMICalculator();
	    		fragmentbmicalculator.setArguments(args);
	    		// The BMI calculator gets the dashboard's wrapper callback, while the other
	    		// children get the inherited callback itself. Both reach the same inherited
	    		// callback, but the wrapper looks it up only when the request is made.
	    		fragmentbmicalculator.onRequestKillFragmentandActivityRefresh = on_DashBoard_RequestKillFragmentandActivityRefresh;
	    		// This transaction names its back-stack entry, unlike the other navigations in
	    		// this method, which push unnamed entries.
	    		getActivity().getSupportFragmentManager().beginTransaction()
	    								.replace(R.id.fragcontent_container, fragmentbmicalculator, "fragmentBmiCalculator")
	    								.addToBackStack("fragmentBmiCalculator")
	    								.commit();
	    	}
    		else
	    	{
    			fireTrackerEvent("Weight");
    			//Set Type
    			 Bundle args = new Bundle();
    			 args.putString("Type", "W");
    			
    			FragmentStoreWeightandBodyFat fragmentstorevalue = new FragmentStoreWeightandBodyFat();
    			fragmentstorevalue.setArguments(args);
    			fragmentstorevalue.onRequestKillFragmentandActivityRefresh = onRequestKillFragmentandActivityRefresh;
    			
    			
    			getActivity().getSupportFragmentManager().beginTransaction()
		    			.replace(R.id.fragcontent_container, fragmentstorevalue, "fragstoreValue")
		    			.addToBackStack(null)
		    			.commit();
	    	}
    	}
    	else if (v==llbodyfatperc)
    	{
	    	fireTrackerEvent("Body Fat Perc");
	    	//Set Type
			 Bundle args = new Bundle();
			 // Body fat uses the same entry fragment as weight, told apart only by the Type
			 // argument "BF".
			 args.putString("Type", "BF");
			
			FragmentStoreWeightandBodyFat fragmentstorevalue = new FragmentStoreWeightandBodyFat();
			fragmentstorevalue.setArguments(args);
			fragmentstorevalue.onRequestKillFragmentandActivityRefresh = onRequestKillFragmentandActivityRefresh;
			
			
			getActivity().getSupportFragmentManager().beginTransaction()
									.replace(R.id.fragcontent_container, fragmentstorevalue, "fragstoreValue")
									.addToBackStack(null)
									.commit();
    	}
    	else if (v == llblood_tracker)
    	{
    		fireTrackerEvent("Blood Tracker");
    		FragmentDashboardBlood fragment = new FragmentDashboardBlood();
    		fragment.onRequestKillFragmentandActivityRefresh = onRequestKillFragmentandActivityRefresh;
	    	// The blood and body-measurement dashboards also receive the plain activity-refresh
	    	// callback. The fitness activities dashboard below gets only the kill-and-refresh one.
	    	fragment.onRequestActivityRefresh = onRequestActivityRefresh;
	    	
	    	
	    	getActivity().getSupportFragmentManager().beginTransaction()
	    							.replace(R.id.fragcontent_container, fragment,"fragDashboardBlood")
	    							.addToBackStack(null)
	    							.commit();
    	}
    	else if (v == llbody_measurements)
    	{
    		fireTrackerEvent("Body Measurements");
    		FragmentDashboardBodyMeasurements fragment = new FragmentDashboardBodyMeasurements();
    		fragment.onRequestKillFragmentandActivityRefresh = onRequestKillFragmentandActivityRefresh;
    		fragment.onRequestActivityRefresh = onRequestActivityRefresh;
    		
    		getActivity().getSupportFragmentManager().beginTransaction()
    							.replace(R.id.fragcontent_container, fragment,"fragDashboardBodyMeasurements")
    							.addToBackStack(null)
    							.commit();
    	}
    	else if (v == llfitness_activities)
    	{
    		fireTrackerEvent("Fitness - Activities");
    		FragmentDashboardFitness_Activities fragment = new FragmentDashboardFitness_Activities();
    		fragment.onRequestKillFragmentandActivityRefresh = onRequestKillFragmentandActivityRefresh;
    		
    		getActivity().getSupportFragmentManager().beginTransaction()
    				.replace(R.id.fragcontent_container, fragment,"fragDashboardFitnessActivities")
    				.addToBackStack(null)
    				.commit();
    	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only delegates to the base class; the dashboard itself handles no activity results.
    	super.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
	  public Loader<Void> onCreateLoader(int id, Bundle args) {
    	Log.d(getActivity(), "FragmentNewDashboard", "onCreateLoader...Start");
    	// Hides the content and shows the progress bar before loading starts. onLoadFinished
    	// reverses this.
    	dashboardscroll.setVisibility(View.GONE);
	  	progress.setVisibility(View.VISIBLE);

			// The background step does no work and returns null. The loader serves only to run
			// updateDashboardview in onLoadFinished, after a load cycle.
			AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {

				@Override
				public Void loadInBackground() {
					Log.d(getActivity(), "FragmentNewDashboard", "loadInBackground...Start");
					Log.d(getActivity(), "FragmentNewDashboard", "loadInBackground...Finished");
					return null;
				}
				
			};
			// Needed because the loader does not start loading on its own; without this call
			// onLoadFinished would never run and the progress bar would stay visible.
			loader.forceLoad();
			return loader;

	}

	  @Override
		public void onLoadFinished(Loader<Void> loader, Void data) {
			// make progress bar disappear and scroll view visible
			updateDashboardview();
			
			// Swapped back only after updateDashboardview has filled every view, so the user never
			// sees a half-filled dashboard.
			progress.setVisibility(View.GONE);
			dashboardscroll.setVisibility(View.VISIBLE);
			Log.d(getActivity(), "FragmentNewDashboard", "Loader finished...");
		}

		  
		  
	/**
	 * The loader delivers no data, so there is nothing to release when it resets.
	 */
	@Override
	public void onLoaderReset(Loader<Void> loader) {
		
	}
	
}
