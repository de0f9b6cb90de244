/*
 * Plots one tracker type for the last user as a time chart over a chosen period, and can export
 * the drawn chart as a PNG to share. Two spinners pick the type and the period, and their choices
 * are saved in shared preferences and restored when the spinners are rebuilt. onStart and
 * updateview call updatechartview, which rebuilds the type list, sets tracker_type and lastdate
 * and restarts the loader. onCreateLoader builds a fresh dataset and renderer, the background load
 * fills the series, and onLoadFinished swaps in a new chart view. The nevercreated flag makes
 * spinner callbacks do nothing from each rebuild until a load finishes, so selections made by code
 * are neither saved nor reloaded.
 */
package br.com.quavirex.library.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.quavirex.library.R;
import br.com.quavirex.library.baseactivities.BaseFragmentActivity;
import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.quavirex.library.classes.Tracker;
import br.com.quavirex.library.classes.TrackerConfig;
import br.com.quavirex.library.classes.TrackerListArray;
import br.com.quavirex.library.classes.UNITS;
import br.com.quavirex.library.classes.User;
import br.com.quavirex.library.classesDB.BancoLocal;
import br.com.zenlalor.edutils.Log;
import br.com.zenlalor.edutils.OrientacaoUtils;
import br.com.zenlalor.edutils.Util;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class FragmentEvolutionSingleChart extends BaseFragment implements 	LoaderManager.LoaderCallbacks<Void>, 
																			Spinner.OnItemSelectedListener
{
	private Spinner sptrackertype;
	private Spinner spperiod;
	
	/**
	 * Type code of the tracker being plotted; the loader reads it when it runs, and the codes "Wd"
	 * and "W" get extra series.
	 */
	private String tracker_type;
	/**
	 * Start of the plotted period: now minus the chosen span, e.g. period position 3 gives now
	 * minus three months. Only entries from this date on are loaded.
	 */
	private Calendar lastdate;
	
	private ProgressBar progress;
	private LinearLayout llpanel;
	private TextView tvempty;
	private GraphicalView mChartView;
	
	/**
	 * Main series; for "Wd" it holds only the weight entries, for other types every loaded entry.
	 */
	private TimeSeries mSeries;
	/**
	 * Body-fat weight per date, filled only for "Wd" and only on dates that also have a "BF"
	 * entry; the lean-mass series below follows the same rule.
	 */
	private TimeSeries mSeriesBodyFat;
	private TimeSeries mSeriesLeanBodyMass;
	
	/**
	 * Goal weight minus each weight entry, added to the chart only for "W" and "Wd" when the user
	 * has a goal above zero.
	 */
	private TimeSeries mDiferenceToWeightGoal;
	
	
	/**
	 * User's goal weight, read again in each onCreateLoader; 0 or below adds no goal series.
	 */
	private double user_goalweight; 
	
	
	/**
	 * Replaced by each onCreateLoader and drawn by onLoadFinished.
	 */
	private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer mRenderer;
	private LinearLayout llchart;
	
	/**
	 * True once the type spinner has been rebuilt in the current updatechartview(true) call, so
	 * the second rebuild step is skipped.
	 */
	private boolean spatuaizado;

	/**
	 * While true, onItemSelected does nothing; it is set on each rebuild of the type spinner and
	 * cleared when a chart load finishes.
	 */
	private boolean nevercreated;
	
	/**
	 * Set when the arguments contain "setOrientationVertical"; onDestroy then gives the activity
	 * back its default orientation.
	 */
	private boolean OrientationVertical;
	
	private boolean hasOptionsMenu;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); 
		
		user_goalweight = 0;
		
		hasOptionsMenu = false;
		OrientationVertical = false;
		if(getArguments() != null)
		{ 
			// Only the presence of each key counts, not its value.
			OrientationVertical = getArguments().containsKey("setOrientationVertical");
			
			if(OrientationVertical)
			{
				OrientacaoUtils.setOrientacaoVertical(getActivity());
			}
			
			hasOptionsMenu = getArguments().containsKey("setHasOptionsMenu");
			setHasOptionsMenu(hasOptionsMenu);
		}
	}  
	
	@Override
	public void onDestroy()
	{
		if(OrientationVertical)
		{
			OrientacaoUtils.setOrientacaoDefault(getActivity());
		}
		
		super.onDestroy();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(getActivity(), "FragmentEvolutionSingleChart", "onCreateView()");
		
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.fragment_evolution_single_chart, null);
		
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		llchart = (LinearLayout)view.findViewById(R.id.fragevolutionsinglechart_llchart);
		llpanel = (LinearLayout)view.findViewById(R.id.fragevolutionsinglechart_panel);
		
		tvempty = (TextView)view.findViewById(android.R.id.empty);
		progress = (ProgressBar)view.findViewById(R.id.fragevolutionsinglechart_progress);
		
		// Blocks spinner callbacks caused by the setup below until the first chart has loaded.
		nevercreated = true;
		
		sptrackertype = (Spinner)view.findViewById(R.id.fragevolutionsinglechart_sptracker);
		sptrackertype.setOnItemSelectedListener(this);
		
		// Seven-day start used until updatechartview recomputes it from the period spinner before
		// a load.
		lastdate = Calendar.getInstance();
		lastdate.add(Calendar.DAY_OF_YEAR, -7);
		
		spperiod = (Spinner)view.findViewById(R.id.fragevolutionsinglechart_spperiod);
	    
	    ArrayAdapter<String> periodadapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);

	    // The order of these six entries must match the cases in updatechartview's switch, which
	    // maps the selected position to a span.
	    periodadapter.add(getActivity().getString(R.string.last_7_days));
	    periodadapter.add(getActivity().getString(R.string.last_15_days));
	    periodadapter.add(getActivity().getString(R.string.last_month));
	    periodadapter.add(getActivity().getString(R.string.last_3_months));
	    periodadapter.add(getActivity().getString(R.string.last_6_months));
	    periodadapter.add(getActivity().getString(R.string.last_year));
	    	    	    
	    spperiod.setAdapter(periodadapter);
	    // Restores the saved period position, 0 (last 7 days) when none was saved.
	    spperiod.setSelection(getSelectedPeriodo());
	    
	    spperiod.setOnItemSelectedListener(this);
	    
		return view;
	}
	
	/**
	 * Fills the type spinner with the trackers the last user has in use, then selects the saved
	 * type. If the saved type is empty or not in the list, the spinner keeps its default
	 * selection; only the first matching position is selected.
	 */
	private void setTrackConfigAdaptorandSelectPrevius()
	{
		ArrayList<TrackerConfig> trackersconfigslist = Tracker.TrackerConfigListbyUse(getLastUser_id(), User.get_userunit(getLastUser_id()));
		ArrayAdapter<TrackerConfig> trackersconfigsadapter = TrackerConfig.list_arrayadapter(getActivity(), trackersconfigslist);
		
		sptrackertype.setAdapter(trackersconfigsadapter);
		String seltype = getSelectedType();
		if(!TextUtils.equals(seltype, "")) 
		{
		    for (int i = 0; i < sptrackertype.getCount(); i++) 
		    {
				
		        if (TextUtils.equals(seltype, trackersconfigsadapter.getItem(i)._type)) 
		        {
		            try
		            {
		            	sptrackertype.setSelection(i);
		            }
		            catch (Exception e) 
		            {
		            	// If selecting the match throws, falls back to the first entry when the
		            	// list isn't empty.
		            	if(sptrackertype.getCount() > 0) 
		            		
		            	sptrackertype.setSelection(0);
					}
		            return;
		        }
		    }
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		Log.d(getActivity(), "FragmentEvolutionSingleChart", "onViewCreated()");
	}
	
	@Override
    public void onStart() 
	{
		super.onStart();
		
		// Runs each time the fragment starts, which rebuilds the type list so newly used trackers
		// appear.
		updatechartview(true);
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{			
		Log.d(getActivity(), "FragmentEvolutionSingleChart", "onCreateOptionsMenu()");
		
		try
		{ 
			menu.setGroupVisible(R.id.menusystem, false); 
		}catch (Exception e) 
		{ 
		}
		    
		inflater.inflate(R.menu.menu_main_minus_evolution, menu);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		Log.d(getActivity(), "FragmentEvolutionSingleChart", "onResume()");
	}
	
	@Override
	public void updateview() 
	{
		super.updateview();
		
		Log.d(getActivity(), "FragmentEvolutionSingleChart", "updateview()");
		
		updatechartview(true);
	}
	
	

	/**
	 * Period position saved by onItemSelected; 0 when none.
	 */
	private int getSelectedPeriodo()
	{
		SharedPreferences settings = getActivity().getSharedPreferences(BaseFragmentActivity.Prefs_Tag, Context.MODE_PRIVATE);
		
		return settings.getInt("SelectedPeriod_idx", 0);
	}
	
	private void saveSelectedPeriod(int idx)
	{
		SharedPreferences settings = getActivity().getSharedPreferences(BaseFragmentActivity.Prefs_Tag, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
	    
	    editor.putInt("SelectedPeriod_idx", idx);
	    
	    editor.commit();
	}
	
	/**
	 * Saved tracker type code; empty when none, which setTrackConfigAdaptorandSelectPrevius treats
	 * as no choice.
	 */
	private String getSelectedType()
	{
		SharedPreferences settings = getActivity().getSharedPreferences(BaseFragmentActivity.Prefs_Tag, Context.MODE_PRIVATE);
		
		return settings.getString("SelectedType_plot", "");
	}
	
	private void saveSelectedType(String type)
	{
		SharedPreferences settings = getActivity().getSharedPreferences(BaseFragmentActivity.Prefs_Tag, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
	    
	    editor.putString("SelectedType_plot", type);
	    
	    editor.commit();
	}
	
	
	
	/**
	 * With updatespinnertrack true (onStart, updateview) the type spinner is rebuilt once and the
	 * saved selection restored; with false (a user pick) the current selections are read as they
	 * are. Either way tracker_type and lastdate come from the spinners and the loader is
	 * restarted. An empty type list shows the empty text and loads nothing.
	 */
	private void updatechartview(boolean updatespinnertrack)
	{
		if(updatespinnertrack)
		{
			// Reset for each call; set once a rebuild has happened so the block below doesn't
			// rebuild again.
			spatuaizado = false;
			
			// No list yet: build it now, before the checks below read its count.
			if(sptrackertype.getAdapter() == null || sptrackertype.getAdapter().getCount() == 0)
			{
				nevercreated = true;
				
				spatuaizado = true;
				
				setTrackConfigAdaptorandSelectPrevius();
			}
			
					 
			if(sptrackertype.getAdapter().getCount() == 0)
			{
				tvempty.setVisibility(View.VISIBLE);
				llpanel.setVisibility(View.GONE);
			}else
			{
				tvempty.setVisibility(View.GONE);
				llpanel.setVisibility(View.VISIBLE);
				
			}
			
			if(sptrackertype.getAdapter().getCount() == 0)
			{
				return;
			}
			
			if(spperiod.getAdapter() == null)
			{
				return;
			}
			
			tracker_type = ((TrackerConfig)sptrackertype.getSelectedItem())._type;
			lastdate = Calendar.getInstance();
			
			// ArrayAdapter item ids are positions, so this is the period position: e.g. 2 gives
			// now minus one month, 5 gives now minus one year.
			switch ((int)spperiod.getSelectedItemId())
			{
				case 0: lastdate.add(Calendar.DAY_OF_YEAR, -7); break;
				case 1: lastdate.add(Calendar.DAY_OF_YEAR, -15); break;
				case 2: lastdate.add(Calendar.MONTH, -1); break;
				case 3: lastdate.add(Calendar.MONTH, -3); break;
				case 4: lastdate.add(Calendar.MONTH, -6); break;
				case 5: lastdate.add(Calendar.YEAR, -1); break;
			}
			
			// The list existed before this call, so it is rebuilt here too, and the type is read
			// again from the restored selection.
			if(!spatuaizado)
			{ 
				nevercreated = true;
				
				spatuaizado = true;
				
				setTrackConfigAdaptorandSelectPrevius();
				
				if(sptrackertype.getAdapter().getCount() == 0)
				{
					tvempty.setVisibility(View.VISIBLE);
					llpanel.setVisibility(View.GONE);
				}else
				{
					tvempty.setVisibility(View.GONE);
					llpanel.setVisibility(View.VISIBLE);
					
				}
				
				if(sptrackertype.getAdapter().getCount() == 0)
				{
					return;
				}
				
				if(spperiod.getAdapter() == null)
				{
					return;
				}
				
				tracker_type = ((TrackerConfig)sptrackertype.getSelectedItem())._type;
			}
		}else
		{
			// Called from onItemSelected, the spinners already hold the user's choice, so nothing
			// is rebuilt.
			tracker_type = ((TrackerConfig)sptrackertype.getSelectedItem())._type;
			lastdate = Calendar.getInstance();
			
			switch ((int)spperiod.getSelectedItemId())
			{
				case 0: lastdate.add(Calendar.DAY_OF_YEAR, -7); break;
				case 1: lastdate.add(Calendar.DAY_OF_YEAR, -15); break;
				case 2: lastdate.add(Calendar.MONTH, -1); break;
				case 3: lastdate.add(Calendar.MONTH, -3); break;
				case 4: lastdate.add(Calendar.MONTH, -6); break;
				case 5: lastdate.add(Calendar.YEAR, -1); break;
			}
		}
		
		
		Log.d(getActivity(), "FragmentEvolutionSingleChart", "ID=" + String.valueOf(BaseID) + " updatelistview(" + tracker_type + ")");
		
		// Restarting rather than reusing the loader makes onCreateLoader run again with the new
		// tracker_type and lastdate.
		getLoaderManager().restartLoader(BaseID, null, this);
	}
	
	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args)
	{
		Log.d(getActivity(), "FragmentEvolutionSingleChart", "ID=" + String.valueOf(BaseID) + " onCreateLoader...Start");
		
		// Shows progress in place of the chart until onLoadFinished swaps them back.
		llchart.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		
		// new dataset
	    mDataset = new XYMultipleSeriesDataset();
	   
	    // new renderer  
	    mRenderer = new XYMultipleSeriesRenderer();
	    
	    mRenderer.setApplyBackgroundColor(true);
	    mRenderer.setBackgroundColor(Color.TRANSPARENT);
	    mRenderer.setGridColor(Color.BLACK);
	    mRenderer.setMarginsColor(Color.argb(0, 0x01, 0x01, 0x01));
	   
	    mRenderer.setAxisTitleTextSize(16);
	    mRenderer.setChartTitleTextSize(20);
	    mRenderer.setLabelsTextSize(15);
	    mRenderer.setLegendTextSize(15);
	    mRenderer.setMargins(new int[]{30, 30, 15, 20});
	    mRenderer.setZoomButtonsVisible(false);
	    mRenderer.setShowLegend(false);
	    mRenderer.setLabelsColor(Color.BLACK);
	   	mRenderer.setAxesColor(Color.BLACK);
	   	mRenderer.setPanEnabled(false);
	   	mRenderer.setClickEnabled(false);
	   	mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
	    
	    
	    //data series 
	    mSeries = new TimeSeries("");
	    // Each addSeries is matched by an addSeriesRenderer in the same order, since the chart
	    // pairs series and renderers by index.
	    mDataset.addSeries(mSeries);
	    
	    XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
	    mRenderer.addSeriesRenderer(seriesRenderer);
	    
	    seriesRenderer.setDisplayChartValues(true);
	    seriesRenderer.setChartValuesTextSize(15);
	    
	    // Read per load so a changed goal shows on the next reload.
	    user_goalweight = User.get_userweightgoal(getLastUser_id());
	    
	    // The goal series is added after the main one and before the body-fat ones, so when
	    // present it is the second series.
	    if(user_goalweight > 0.0 && (TextUtils.equals(tracker_type, "Wd") || TextUtils.equals(tracker_type, "W")))
	    {
	    	
	    	mDiferenceToWeightGoal = new TimeSeries(getString(R.string.dif_to_goal_weight) + " (" + UNITS.WeightUnit(User.get_userunit(User.getLastUser_id(getActivity()))) + ")");
	    	mDataset.addSeries(mDiferenceToWeightGoal);
	    	
	    	XYSeriesRenderer goalDifferenceRenderer = new XYSeriesRenderer();
		    mRenderer.addSeriesRenderer(goalDifferenceRenderer);
		    goalDifferenceRenderer.setDisplayChartValues(true);
		    goalDifferenceRenderer.setChartValuesTextSize(15);
		    goalDifferenceRenderer.setColor(Color.BLACK);
		   
	    }
	    
	    // "Wd" plots weight together with body-fat weight and lean body mass derived from it, each
	    // with its own colour and a legend.
	    if(TextUtils.equals(tracker_type, "Wd"))
	    {
	    	mSeries.setTitle(getString(R.string.Weight) + " (" + UNITS.WeightUnit(User.get_userunit(User.getLastUser_id(getActivity()))) + ")");
	    	
	    	mSeriesBodyFat = new TimeSeries(getString(R.string.Bodyfat_weight) + " (" + UNITS.WeightUnit(User.get_userunit(User.getLastUser_id(getActivity()))) + ")");
	    	mSeriesLeanBodyMass =  new TimeSeries(getString(R.string.Lean_body_mass) + " (" + UNITS.WeightUnit(User.get_userunit(User.getLastUser_id(getActivity()))) + ")");
	    	
	    	mDataset.addSeries(mSeriesBodyFat);
	    	mDataset.addSeries(mSeriesLeanBodyMass);
	    	
	    	XYSeriesRenderer bodyFatRenderer = new XYSeriesRenderer();
		    mRenderer.addSeriesRenderer(bodyFatRenderer);
		    bodyFatRenderer.setDisplayChartValues(true);
		    bodyFatRenderer.setChartValuesTextSize(15);
		    bodyFatRenderer.setColor(Color.RED);
		    
		    XYSeriesRenderer leanBodyMassRenderer = new XYSeriesRenderer();
		    mRenderer.addSeriesRenderer(leanBodyMassRenderer);
		    leanBodyMassRenderer.setDisplayChartValues(true);
		    leanBodyMassRenderer.setChartValuesTextSize(15);
		    leanBodyMassRenderer.setColor(Color.MAGENTA);
		    
		    mRenderer.setShowLegend(true);
	    }
	    
	    // "W" only gets a titled weight series; other types keep an empty title and no legend.
	    if(TextUtils.equals(tracker_type, "W"))
	    {
	    	mSeries.setTitle(getString(R.string.Weight) + " (" + UNITS.WeightUnit(User.get_userunit(User.getLastUser_id(getActivity()))) + ")");
	    	
	    	mRenderer.setShowLegend(true);
	    }
	    
	    // The loader returns nothing. Results reach onLoadFinished through the series it fills:
	    // this call's, even when a later call has already replaced the fields.
	    final TimeSeries mSeries = this.mSeries, mSeriesBodyFat = this.mSeriesBodyFat,
	    		mSeriesLeanBodyMass = this.mSeriesLeanBodyMass, mDiferenceToWeightGoal = this.mDiferenceToWeightGoal;
	    AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity())
		{		
			@Override
			public Void loadInBackground() 
			{					
				Log.d(getActivity(), "FragmentEvolutionSingleChart", "loadInBackground...Start");
				
				// Runs off the main thread; it only fills the captured series and returns no
				// value.
				TrackerListArray trackerListArray = Tracker.TrackerListbyTime(getLastUser_id(), User.get_userunit(getLastUser_id()), tracker_type, lastdate);	
								
				for (Tracker tracker : trackerListArray) 
				{
					// For "Wd" the list can hold entries of more than one type; only weight
					// entries go on the main series, each paired with the "BF" entry of the same
					// date.
					if(TextUtils.equals(tracker_type, "Wd") && TextUtils.equals(tracker._type, "W"))
					{
						mSeries.add(tracker._date, tracker._value);
						
						Tracker tracber_bodypartperc = trackerListArray.returnTrackbyType("BF", tracker._date);
						
						if(tracber_bodypartperc != null)
						{
							// Both derived values come from this weight and the same-date body-fat
							// entry; dates without a "BF" entry get no point in these two series.
							double bodyfatweight = Tracker.CalculateBodyFatWeight(tracker._value, tracber_bodypartperc._value);
							
							mSeriesBodyFat.add(tracker._date, bodyfatweight);
							
							double leanbodymass = Tracker.CalculateLeanBodyMass(tracker._value, tracber_bodypartperc._value);
							
							mSeriesLeanBodyMass.add(tracker._date, leanbodymass);
						}
						
					}
					else if(!TextUtils.equals(tracker_type, "Wd"))
					{
						mSeries.add(tracker._date, tracker._value);
					}
					
					if(mDiferenceToWeightGoal != null && TextUtils.equals(tracker._type, "W"))
					{
						// Goal minus weight, rounded to two decimals: goal 70.0 and weight 72.5
						// give -2.5, so negative points lie above the goal.
						mDiferenceToWeightGoal.add(tracker._date, Util.Round(user_goalweight - tracker._value, 2));
					}
					
					Log.d(getActivity(), "FragmentEvolutionSingleChart", "Tracker added: " + tracker._type + " - " + DateFormat.format("dd-MMM", tracker._date));
				}
				
				Log.d(getActivity(), "FragmentEvolutionSingleChart", "loadInBackground...Finished");
				
				return null;
			}
			
			// AsyncTaskLoader does not start by itself, so the load is forced when the manager
			// starts this loader (a loader queued behind a running one starts when that one ends).
			@Override
			protected void onStartLoading()
			{
				forceLoad();
			}
		};

		return loader;

	}

	@Override
	public void onLoadFinished(Loader<Void> loader, Void data) 
	{
		// Runs on the main thread; the chart view is built anew because each load brings a new
		// dataset and renderer.
		progress.setVisibility(View.GONE);
		llchart.setVisibility(View.VISIBLE);
		
		llchart.removeAllViews();
		mChartView = ChartFactory.getTimeChartView(getActivity(), mDataset, mRenderer, "dd-MMM");
        
        llchart.addView(mChartView,  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); 
        
        // From here on, spinner changes are saved and reload the chart.
        if(nevercreated)
        	nevercreated = false;

		Log.d(getActivity(), "FragmentEvolutionSingleChart", "Loader finished...");
	}

	@Override
	public void onLoaderReset(Loader<Void> loader) 
	{
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) 
	{
		// Both spinners share this listener, so the period and the type are both saved on either
		// change.
		if(!nevercreated)
		{
			Log.d(getActivity(), "FragmentEvolutionSingleChart", "onItemSelected()");
			
			// The item id is the position, matching what getSelectedPeriodo restores.
			saveSelectedPeriod((int)spperiod.getSelectedItemId());

			if(sptrackertype.getAdapter() != null)
				saveSelectedType(((TrackerConfig)sptrackertype.getSelectedItem())._type);
			
			updatechartview(false);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		Log.d(getActivity(), "FragmentEvolutionSingleChart", "onSaveInstanceState()");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		if (id == R.id.menu_export_chart) 
		{
			fireTrackerEvent("Export Chart");
			
			// No chart is drawn yet (first load running, or no entries): nothing to export.
			if (mChartView == null)
				return true;
			
			// Snapshot of the chart as currently drawn.
			Bitmap bitmap = mChartView.toBitmap();
			
			try 
			{
				// The export always overwrites one fixed file under a folder named after the app
				// on external storage.
				File myFile = new File(Environment.getExternalStorageDirectory()+"/" + Util.getAppName(BancoLocal.context()) + "/BHF_TRACKER.png");
				if (myFile.exists())
					myFile.delete();
				myFile.getParentFile().mkdirs();
					
				FileOutputStream output = new FileOutputStream(myFile);
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
					
				// Offers the file through a chooser; any failure while writing or sending is
				// printed and swallowed, and the item still counts as handled.
				if(myFile.exists()) 
				{
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("plain/text");
				
					i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myFile));
					
					startActivity(Intent.createChooser(i,"E-mail"));			
				}
				output.close();
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			return true;
		}else
		{
			return super.onOptionsItemSelected(item);
		} 
	}
	
	/**
	 * Sends an analytics event under this screen's category with the given label.
	 */
	public void fireTrackerEvent(String label) 
	{
		trackEvent("Evolution Single Chart", "Click", label);
	}
}
