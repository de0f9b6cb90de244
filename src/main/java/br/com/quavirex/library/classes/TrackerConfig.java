/*
 * Builds display and input settings for each tracked measurement from a short type code and a
 * unit-system integer, and groups them into ArrayAdapters for spinners and lists. Each category
 * factory matches the code against its own strings and fills in several things: a title from
 * string resources, a unit, a category id from Tracker, decimal digits and, for a few codes, a
 * numeric range. A factory returns null when the title stayed empty, which is what an unmatched
 * code produces. get_trackerconfig tries the factories in turn until one returns non-null, then
 * keeps the result in a static list so later lookups for the same code and unit get the same
 * instance. The adapter builders call a factory once per code in a fixed order,
 * All_TrackConfigs_arrayAdapter concatenates them all, and list_arrayadapter wraps a caller's list
 * and adds a derived weight entry.
 */
package br.com.quavirex.library.classes;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import br.com.quavirex.library.R;

import java.util.ArrayList;

/**
 * Plain mutable holder: every field is public and is set directly by the static factories below,
 * with no checks on the values.
 */
public class TrackerConfig {

	/**
	 * Category id from the Tracker constants; body, circumference, skinfold and bone codes all use
	 * Tracker_Body, fitness codes Tracker_Fitness and health codes Tracker_Health.
	 */
	public int _trackerID;
	/**
	 * Fixed English text per code, assigned apart from the resource-based title, so it does not
	 * change with the app's language.
	 */
	public String _page;
	public String _title;
	/**
	 * Built by each factory as title, unit in parentheses and a colon, e.g. code FIT_VO2MAX gives
	 * "<title> (ml/kg/min):".
	 */
	public String _label_and_unit;
	/**
	 * Holds the code passed to the factory; get_trackerconfig and list_arrayadapter match on it,
	 * and the derived entry made by list_arrayadapter carries "Wd".
	 */
	public String _type;

	public String _unit;
	/**
	 * Stays -1 until a factory stores the caller's unit system; the cache lookup in
	 * get_trackerconfig compares it together with _type.
	 */
	public int _userunit = -1;
	/**
	 * -1 means unset; body and circumference factories set 2, skinfold and bone 1, fitness 0, and
	 * among health codes only HEALTH_BMR sets a value (0).
	 */
	public int _decimaldigits = -1;
	/**
	 * Empty unless a factory copies the DigitsNumbers resource into it, which happens for FCR,
	 * FIT_PUSHUPS, FIT_CRUNCHES and HEALTH_BMR.
	 */
	public String _digits = "";
	/**
	 * Starts at -1, and no factory in this class changes it.
	 */
	public int _maxlenght = -1;
	public double _range_minvalue = 0;
	public double _range_maxvalue = 0;
	public double _range_stepbyvalue = 0;
	/**
	 * The initializer reads _range_minvalue, which is already 0 at that point, so the default also
	 * starts at 0; all four range fields stay 0 for any code whose branch sets no range.
	 */
	public double _range_defaultvalue = _range_minvalue;

	public TrackerConfig() {
	}

	/**
	 * Copies every field except _userunit, so a copy starts with -1 there; list_arrayadapter uses
	 * this constructor to clone the weight entry before renaming it.
	 */
	public TrackerConfig(TrackerConfig tc) {
		this._decimaldigits = tc._decimaldigits;
		this._digits = tc._digits;
		this._label_and_unit = tc._label_and_unit;
		this._maxlenght = tc._maxlenght;
		this._page = tc._page;
		this._range_defaultvalue = tc._range_defaultvalue;
		this._range_minvalue = tc._range_minvalue;
		this._range_maxvalue = tc._range_maxvalue;
		this._range_stepbyvalue = tc._range_stepbyvalue;
		this._title = tc._title;
		this._trackerID = tc._trackerID;
		this._type = tc._type;
		this._unit = tc._unit;
	}

	@Override
	public String toString() {
		// ArrayAdapter's default row view shows each item's toString, so the title is the text
		// users see in every adapter built here.
		return _title;
	}

	// ///////////////////////////////////
	// Body
	// ///////////////////////////////////
	public static TrackerConfig get_body_trackerconfig(Context context, String TrackerType,
			int UserUnit) {

		// Builds a fresh instance on each call; unlike get_trackerconfig, this factory neither
		// reads nor fills the cache.
		TrackerConfig tc = new TrackerConfig();
		tc._userunit = UserUnit;

		// TextUtils.equals accepts a null TrackerType; with null no branch matches, the title
		// stays null and the method ends up returning null.
		if (TextUtils.equals(TrackerType, "W")) {
			tc._title = context.getString(R.string.Weight);
			tc._unit = UNITS.WeightUnit(UserUnit);

			switch (UserUnit) {
			case UNITS.METRIC_UNITS:
				tc._range_minvalue = 0;
				tc._range_maxvalue = 700;
				tc._range_stepbyvalue = 0.05;
				tc._range_defaultvalue = 80;
				break;
			case UNITS.IMPERIAL_UNITS:
				tc._range_minvalue = 0;
				tc._range_maxvalue = 1400;
				tc._range_defaultvalue = 140;
				tc._range_stepbyvalue = 0.05;
				break;
			// Any UserUnit other than the two handled constants falls here and leaves min, max,
			// step and default all at 0 for weight.
			default:
				break;
			}

			tc._page = "Body - Weight";
		} else if (TextUtils.equals(TrackerType, "BF")) {
			tc._title = context.getString(R.string.BodyFartPerc);
			// Body fat ignores UserUnit: the percent unit and the 0 to 100 range are the same for
			// every unit system.
			tc._unit = "%";
			tc._range_minvalue = 0;
			tc._range_maxvalue = 100;
			tc._range_stepbyvalue = 0.1;
			tc._range_defaultvalue = 16;

			tc._page = "Body - Body Fat Perc";
		}

		tc._trackerID = Tracker.Tracker_Body;
		tc._type = TrackerType;

		// Also runs for an unmatched code, giving "null (null):", but the emptiness check below
		// throws that instance away.
		tc._label_and_unit = tc._title + " (" + tc._unit + "):";
		tc._decimaldigits = 2;
		
		// An empty title signals that this factory does not handle the code; get_trackerconfig
		// depends on this null to move on to the next factory.
		if(TextUtils.isEmpty(tc._title))
			tc = null;

		return tc;
	}

	public static TrackerConfig get_circunferences_trackerconfig(Context context,
			String TrackerType, int UserUnit) {

		// All circumference codes share the unit from UNITS.CincuferencesUnit, two decimal digits
		// and no range, so the branches differ only in title and page.
		TrackerConfig tc = new TrackerConfig();
		tc._userunit = UserUnit;

		if (TextUtils.equals(TrackerType, "BMC_NECK")) {
			tc._title = context.getString(R.string.circum_neck);
			tc._page = "Body Measure Circumference - Neck";
		} else if (TextUtils.equals(TrackerType, "BMC_SHOULDERS")) {
			tc._title = context.getString(R.string.circum_shoulders);
			tc._page = "Body Measure Circumference - Shoulders";
		} else if (TextUtils.equals(TrackerType, "BMC_CHEST")) {
			tc._title = context.getString(R.string.circum_chest);
			tc._page = "Body Measure Circumference - Chest";
		} else if (TextUtils.equals(TrackerType, "BMC_BUST")) {
			tc._title = context.getString(R.string.circum_bust);
			tc._page = "Body Measure Circumference - Bust";
		} else if (TextUtils.equals(TrackerType, "BMC_ABD")) {
			tc._title = context.getString(R.string.circum_Abdomen);
			tc._page = "Body Measure Circumference - Abdomen";
		} else if (TextUtils.equals(TrackerType, "BMC_WAIST")) {
			tc._title = context.getString(R.string.circum_waist);
			tc._page = "Body Measure Circumference - Waist";
		} else if (TextUtils.equals(TrackerType, "BMC_HIP")) {
			tc._title = context.getString(R.string.circum_hip);
			tc._page = "Body Measure Circumference - Hip";
		} else if (TextUtils.equals(TrackerType, "BMC_L_THIGH")) {
			tc._title = context.getString(R.string.circum_left_thigh);
			tc._page = "Body Measure Circumference - Left Thigh";
		} else if (TextUtils.equals(TrackerType, "BMC_R_THIGH")) {
			tc._title = context.getString(R.string.circum_right_thigh);
			tc._page = "Body Measure Circumference - Right Thigh";
		} else if (TextUtils.equals(TrackerType, "BMC_L_CALF")) {
			tc._title = context.getString(R.string.circum_left_Calf);
			tc._page = "Body Measure Circumference - Left Calf";
		} else if (TextUtils.equals(TrackerType, "BMC_R_CALF")) {
			tc._title = context.getString(R.string.circum_right_Calf);
			tc._page = "Body Measure Circumference - Right Calf";
		} else if (TextUtils.equals(TrackerType, "BMC_L_ARM")) {
			tc._title = context.getString(R.string.circum_left_Arm);
			tc._page = "Body Measure Circumference - Left Arm";
		} else if (TextUtils.equals(TrackerType, "BMC_R_ARM")) {
			tc._title = context.getString(R.string.circum_right_Arm);
			tc._page = "Body Measure Circumference - Right Arm";
		} else if (TextUtils.equals(TrackerType, "BMC_L_FOREARM")) {
			tc._title = context.getString(R.string.circum_left_foreArm);
			tc._page = "Body Measure Circumference - Left Forearm";
		} else if (TextUtils.equals(TrackerType, "BMC_R_FOREARM")) {
			tc._title = context.getString(R.string.circum_right_foreArm);
			tc._page = "Body Measure Circumference - Right Forearm";
		}

		tc._trackerID = Tracker.Tracker_Body;
		tc._type = TrackerType;

		tc._unit = UNITS.CincuferencesUnit(UserUnit);

		tc._label_and_unit = tc._title + " (" + tc._unit + "):";
		tc._decimaldigits = 2;
		
		if(TextUtils.isEmpty(tc._title))
			tc = null;

		return tc;
	}

	public static ArrayAdapter<TrackerConfig> Body_arrayAdapter(Context context, int UserUnit) {

		// Items appear in the order they are added below, and the same layout resource serves both
		// the collapsed view and the dropdown rows.
		ArrayAdapter<TrackerConfig> arrayadapter = new ArrayAdapter<TrackerConfig>(context,
				R.drawable.simple_list_item_1_medium);

		arrayadapter.add(get_body_trackerconfig(context, "W", UserUnit));
		arrayadapter.add(get_body_trackerconfig(context, "BF", UserUnit));

		arrayadapter.setDropDownViewResource(R.drawable.simple_list_item_1_medium);

		return arrayadapter;
	}

	public static ArrayAdapter<TrackerConfig> Circunferences_arrayAdapter(Context context,
			int UserUnit) {

		ArrayAdapter<TrackerConfig> arrayadapter = new ArrayAdapter<TrackerConfig>(context,
				R.drawable.simple_list_item_1_medium);

		// The list order differs from the factory's branch order: arms and forearms come right
		// after bust, then abdomen, waist, hip, thighs and calves, 15 entries in all.
		arrayadapter.add(get_circunferences_trackerconfig(context, "BMC_NECK", UserUnit));
		arrayadapter.add(get_circunferences_trackerconfig(context, "BMC_SHOULDERS", UserUnit));
		arrayadapter.add(get_circunferences_trackerconfig(context, "BMC_CHEST", UserUnit));
		arrayadapter.add(get_circunferences_trackerconfig(context, "BMC_BUST", UserUnit));
		arrayadapter.add(get_circunferences_trackerconfig(context, "BMC_L_ARM", UserUnit));
		arrayadapter.add(get_circunferences_trackerconfig(context, "BMC_R_ARM", UserUnit));
		arrayadapter.add(get_circunferences_trackerconfig(context, "BMC_L_FOREARM", UserUnit));
		arrayadapter.add(get_circunferences_trackerconfig(context, "BMC_R_FOREARM", UserUnit));
		arrayadapter.add(get_circunferences_trackerconfig(context, "BMC_ABD", UserUnit));
		arrayadapter.add(get_circunferences_trackerconfig(context, "BMC_WAIST", UserUnit));
		arrayadapter.add(get_circunferences_trackerconfig(context, "BMC_HIP", UserUnit));
		arrayadapter.add(get_circunferences_trackerconfig(context, "BMC_L_THIGH", UserUnit));
		arrayadapter.add(get_circunferences_trackerconfig(context, "BMC_R_THIGH", UserUnit));
		arrayadapter.add(get_circunferences_trackerconfig(context, "BMC_L_CALF", UserUnit));
		arrayadapter.add(get_circunferences_trackerconfig(context, "BMC_R_CALF", UserUnit));

		arrayadapter.setDropDownViewResource(R.drawable.simple_list_item_1_medium);

		return arrayadapter;
	}

	// ///////////////////////////////////
	// Skinfolds
	// ///////////////////////////////////
	public static TrackerConfig get_skinfolds_trackerconfig(Context context, String TrackerType,
			int UserUnit) {

		// Skinfold codes share the unit from UNITS.SkinfoldUnit and one decimal digit; none sets a
		// range, so all range fields stay 0.
		TrackerConfig tc = new TrackerConfig();
		tc._userunit = UserUnit;

		if (TextUtils.equals(TrackerType, "SKF_ABDOMINAL")) {
			tc._title = context.getString(R.string.skinfold_Abdominal);
			tc._page = "Body Measure Skinfold - Abdominal";
		} else if (TextUtils.equals(TrackerType, "SKF_CHEST")) {
			tc._title = context.getString(R.string.skinfold_Chest);
			tc._page = "Body Measure Skinfold - Chest";
		} else if (TextUtils.equals(TrackerType, "SKF_SUPRAILIAC")) {
			tc._title = context.getString(R.string.skinfold_Suprailiac);
			tc._page = "Body Measure Skinfold - Suprailiac";
		} else if (TextUtils.equals(TrackerType, "SKF_THIGH")) {
			tc._title = context.getString(R.string.skinfold_Thigh);
			tc._page = "Body Measure Skinfold - Thigh";
		} else if (TextUtils.equals(TrackerType, "SKF_TRICEPS")) {
			tc._title = context.getString(R.string.skinfold_triceps);
			tc._page = "Body Measure Skinfold - Triceps";
		} else if (TextUtils.equals(TrackerType, "SKF_SUBSCAPULAR")) {
			tc._title = context.getString(R.string.skinfold_Subscapular);
			tc._page = "Body Measure Skinfold - Subscapular";
		} else if (TextUtils.equals(TrackerType, "SKF_BICEPS")) {
			tc._title = context.getString(R.string.skinfold_Biceps);
			tc._page = "Body Measure Skinfold - Biceps";
		} else if (TextUtils.equals(TrackerType, "SKF_MIDAXILLARY")) {
			tc._title = context.getString(R.string.skinfold_Midaxillary);
			tc._page = "Body Measure Skinfold - Midaxillary";
		}

		tc._trackerID = Tracker.Tracker_Body;
		tc._type = TrackerType;

		tc._unit = UNITS.SkinfoldUnit(UserUnit);

		tc._label_and_unit = tc._title + " (" + tc._unit + "):";
		tc._decimaldigits = 1;
		
		if(TextUtils.isEmpty(tc._title))
			tc = null;

		return tc;
	}

	public static ArrayAdapter<TrackerConfig> Skinfolds_arrayAdapter(Context context, int UserUnit) {

		ArrayAdapter<TrackerConfig> arrayadapter = new ArrayAdapter<TrackerConfig>(context,
				R.drawable.simple_list_item_1_medium);

		arrayadapter.add(get_skinfolds_trackerconfig(context, "SKF_ABDOMINAL", UserUnit));
		arrayadapter.add(get_skinfolds_trackerconfig(context, "SKF_CHEST", UserUnit));
		arrayadapter.add(get_skinfolds_trackerconfig(context, "SKF_SUPRAILIAC", UserUnit));
		arrayadapter.add(get_skinfolds_trackerconfig(context, "SKF_THIGH", UserUnit));
		arrayadapter.add(get_skinfolds_trackerconfig(context, "SKF_TRICEPS", UserUnit));
		arrayadapter.add(get_skinfolds_trackerconfig(context, "SKF_SUBSCAPULAR", UserUnit));
		arrayadapter.add(get_skinfolds_trackerconfig(context, "SKF_BICEPS", UserUnit));
		arrayadapter.add(get_skinfolds_trackerconfig(context, "SKF_MIDAXILLARY", UserUnit));

		arrayadapter.setDropDownViewResource(R.drawable.simple_list_item_1_medium);

		return arrayadapter;
	}

	// ///////////////////////////////////
	// Bone
	// ///////////////////////////////////
	public static TrackerConfig get_bones_trackerconfig(Context context, String TrackerType,
			int UserUnit) {

		// Handles only two codes; the unit comes from UNITS.BoneUnit and there is one decimal
		// digit.
		TrackerConfig tc = new TrackerConfig();
		tc._userunit = UserUnit;

		if (TextUtils.equals(TrackerType, "BONE_RADIO")) {
			tc._title = context.getString(R.string.bone_Radio);
			tc._page = "Body Measure Bone - Radio";
		} else if (TextUtils.equals(TrackerType, "BONE_FEMUR")) {
			tc._title = context.getString(R.string.bone_Femur);
			tc._page = "Body Measure Bone - Femur";
		}

		tc._trackerID = Tracker.Tracker_Body;
		tc._type = TrackerType;

		tc._unit = UNITS.BoneUnit(UserUnit);

		tc._label_and_unit = tc._title + " (" + tc._unit + "):";
		tc._decimaldigits = 1;
		
		if(TextUtils.isEmpty(tc._title))
			tc = null;

		return tc;
	}

	public static ArrayAdapter<TrackerConfig> Bones_arrayAdapter(Context context, int UserUnit) {

		ArrayAdapter<TrackerConfig> arrayadapter = new ArrayAdapter<TrackerConfig>(context,
				R.drawable.simple_list_item_1_medium);

		arrayadapter.add(get_bones_trackerconfig(context, "BONE_RADIO", UserUnit));
		arrayadapter.add(get_bones_trackerconfig(context, "BONE_FEMUR", UserUnit));

		arrayadapter.setDropDownViewResource(R.drawable.simple_list_item_1_medium);

		return arrayadapter;
	}

	// ///////////////////////////////////
	// Fitness
	// ///////////////////////////////////
	public static TrackerConfig get_fitness_trackerconfig(Context context, String TrackerType,
			int UserUnit) {

		// Fitness codes set their unit in each branch instead of asking UNITS, so UserUnit is only
		// stored and never selects values; decimal digits are 0 for all four codes.
		TrackerConfig tc = new TrackerConfig();
		tc._userunit = UserUnit;

		if (TextUtils.equals(TrackerType, "FCR")) {
			tc._title = context.getString(R.string.RestingHeartRate);
			tc._unit = "bmp";
			// The counted quantities (heart rate, push-ups, crunches) get the DigitsNumbers
			// resource; VO2 max leaves _digits empty.
			tc._digits = context.getString(R.string.DigitsNumbers);
			tc._page = "Fitness - Resting Heart Rate";
		} else if (TextUtils.equals(TrackerType, "FIT_VO2MAX")) {
			tc._title = context.getString(R.string.fit_vo2max);
			tc._unit = "ml/kg/min";
			tc._page = "Fitness - VO2 Max";
		} else if (TextUtils.equals(TrackerType, "FIT_PUSHUPS")) {
			tc._title = context.getString(R.string.fit_pushups);
			tc._unit = context.getString(R.string.times);
			tc._digits = context.getString(R.string.DigitsNumbers);
			tc._page = "Fitness - Pushups";
		} else if (TextUtils.equals(TrackerType, "FIT_CRUNCHES")) {
			tc._title = context.getString(R.string.fit_crunches);
			tc._unit = context.getString(R.string.times);
			tc._digits = context.getString(R.string.DigitsNumbers);
			tc._page = "Fitness - Crunches";
		}

		tc._trackerID = Tracker.Tracker_Fitness;
		tc._type = TrackerType;

		tc._label_and_unit = tc._title + " (" + tc._unit + "):";
		tc._decimaldigits = 0;
		
		if(TextUtils.isEmpty(tc._title))
			tc = null;

		return tc;
	}

	public static ArrayAdapter<TrackerConfig> Fitness_arrayAdapter(Context context, int UserUnit) {

		ArrayAdapter<TrackerConfig> arrayadapter = new ArrayAdapter<TrackerConfig>(context,
				R.drawable.simple_list_item_1_medium);

		arrayadapter.add(get_fitness_trackerconfig(context, "FCR", UserUnit));
		arrayadapter.add(get_fitness_trackerconfig(context, "FIT_VO2MAX", UserUnit));

		arrayadapter.setDropDownViewResource(R.drawable.simple_list_item_1_medium);

		return arrayadapter;
	}

	public static ArrayAdapter<TrackerConfig> Fitness_activities_arrayAdapter(Context context,
			int UserUnit) {

		ArrayAdapter<TrackerConfig> arrayadapter = new ArrayAdapter<TrackerConfig>(context,
				R.drawable.simple_list_item_1_medium);

		arrayadapter.add(get_fitness_trackerconfig(context, "FIT_CRUNCHES", UserUnit));
		arrayadapter.add(get_fitness_trackerconfig(context, "FIT_PUSHUPS", UserUnit));

		arrayadapter.setDropDownViewResource(R.drawable.simple_list_item_1_medium);

		return arrayadapter;
	}

	// ///////////////////////////////////
	// Health
	// ///////////////////////////////////
	public static TrackerConfig get_health_trackerconfig(Context context, String TrackerType,
			int UserUnit) {

		// Blood-test codes take both title and unit from string resources, and the three
		// blood-pressure codes carry a fixed unit plus a range; all health codes except HEALTH_BMR
		// leave _decimaldigits at -1.
		TrackerConfig tc = new TrackerConfig();
		tc._userunit = UserUnit;

		if (TextUtils.equals(TrackerType, "TCHO")) {
			tc._title = context.getString(R.string.TotalCholesterol);
			tc._unit = context.getString(R.string.unit_TotalCholesterol);
			tc._page = "Health - Blood - Total Cholesterol";
		} else if (TextUtils.equals(TrackerType, "LDL")) {
			tc._title = context.getString(R.string.LDLCholesterol);
			tc._unit = context.getString(R.string.unit_LDLCholesterol);
			tc._page = "Health - Blood - LDL Cholesterol";
		} else if (TextUtils.equals(TrackerType, "VLDL")) {
			tc._title = context.getString(R.string.VLDLCholesterol);
			tc._unit = context.getString(R.string.unit_VLDLCholesterol);
			tc._page = "Health - Blood - VLDL Cholesterol";
		} else if (TextUtils.equals(TrackerType, "HDL")) {
			tc._title = context.getString(R.string.HDLCholesterol);
			tc._unit = context.getString(R.string.unit_HDLCholesterol);
			tc._page = "Health - Blood - HDL Cholesterol";
		} else if (TextUtils.equals(TrackerType, "TGLY")) {
			tc._title = context.getString(R.string.Triglycerides);
			tc._unit = context.getString(R.string.unit_Triglicerides);
			tc._page = "Health - Blood - Triglycerides";
		} else if (TextUtils.equals(TrackerType, "UACID")) {
			tc._title = context.getString(R.string.UricAcid);
			tc._unit = context.getString(R.string.unit_UricAcid);
			tc._page = "Health - Blood - Uric Acid";
		} else if (TextUtils.equals(TrackerType, "GLU")) {
			tc._title = context.getString(R.string.Glucose);
			tc._unit = context.getString(R.string.unit_Glucose);
			tc._page = "Health - Blood - Glucose";
		} else if (TextUtils.equals(TrackerType, "HEALTH_BP_SYS")) {
			tc._title = context.getString(R.string.systolic_rate);
			tc._unit = "mmHg";
			tc._range_minvalue = 0;
			tc._range_maxvalue = 220;
			tc._range_defaultvalue = 120;
			tc._range_stepbyvalue = 10;
			tc._page = "Health - Blood Pressure - Systolic";
		} else if (TextUtils.equals(TrackerType, "HEALTH_BP_DIA")) {
			tc._title = context.getString(R.string.diastolic_rate);
			tc._unit = "mmHg";
			tc._page = "Health - Blood - " + tc._title;
			tc._range_minvalue = 0;
			tc._range_maxvalue = 150;
			tc._range_stepbyvalue = 10;
			tc._range_defaultvalue = 80;
			tc._page = "Health - Blood Pressure - Diastolic ";
		} else if (TextUtils.equals(TrackerType, "HEALTH_BP_PULSE_R")) {
			tc._title = context.getString(R.string.Pulse_Rate);
			tc._unit = "bmp";
			tc._page = "Health - Blood - " + tc._title;
			tc._range_minvalue = 0;
			tc._range_maxvalue = 220;
			tc._range_stepbyvalue = 1;
			tc._range_defaultvalue = 60;
			tc._page = "Health - Blood Pressure - Pulse Rate";
		} else if (TextUtils.equals(TrackerType, "HEALTH_BMR")) {
			tc._title = context.getString(R.string.fit_basal_metabolic_rate);
			tc._unit = "kcal";
			tc._digits = context.getString(R.string.DigitsNumbers);
			tc._decimaldigits = 0;
			tc._page = "Health - Basal Metabolic Rate";
		}

		tc._trackerID = Tracker.Tracker_Health;
		tc._type = TrackerType;

		tc._label_and_unit = tc._title + " (" + tc._unit + "):";
		
		if(TextUtils.isEmpty(tc._title))
			tc = null;

		return tc;
	}

	public static ArrayAdapter<TrackerConfig> Health_arrayAdapter(Context context, int UserUnit) {

		ArrayAdapter<TrackerConfig> arrayadapter = new ArrayAdapter<TrackerConfig>(context,
				R.drawable.simple_list_item_1_medium);

		// Lists only HEALTH_BMR; blood tests have their own adapter below.
		arrayadapter.add(get_health_trackerconfig(context, "HEALTH_BMR", UserUnit));

		arrayadapter.setDropDownViewResource(R.drawable.simple_list_item_1_medium);

		return arrayadapter;
	}

	public static ArrayAdapter<TrackerConfig> Health_Blood_arrayAdapter(Context context,
			int UserUnit) {

		ArrayAdapter<TrackerConfig> arrayadapter = new ArrayAdapter<TrackerConfig>(context,
				R.drawable.simple_list_item_1_medium);

		// Adds seven blood-test codes; VLDL comes after HDL here, although the factory checks VLDL
		// before HDL.
		arrayadapter.add(get_health_trackerconfig(context, "TCHO", UserUnit));
		arrayadapter.add(get_health_trackerconfig(context, "LDL", UserUnit));
		arrayadapter.add(get_health_trackerconfig(context, "HDL", UserUnit));
		arrayadapter.add(get_health_trackerconfig(context, "VLDL", UserUnit));
		arrayadapter.add(get_health_trackerconfig(context, "TGLY", UserUnit));
		arrayadapter.add(get_health_trackerconfig(context, "UACID", UserUnit));
		arrayadapter.add(get_health_trackerconfig(context, "GLU", UserUnit));

		arrayadapter.setDropDownViewResource(R.drawable.simple_list_item_1_medium);

		return arrayadapter;
	}

	/**
	 * Process-wide cache, created lazily by get_trackerconfig and only ever appended to; entries
	 * keep the titles resolved from the Context that first built them.
	 */
	private static ArrayList<TrackerConfig> trackerConfigs;

	public static TrackerConfig get_trackerconfig(Context context, String TrackerType, int UserUnit) {

		TrackerConfig ret = null;
		// Marks a cache hit so that the instance found is not appended a second time.
		boolean alreadyexists = false;

		if (trackerConfigs != null) {

			for (TrackerConfig tc : trackerConfigs) {
				// A match needs both the code and the unit system, so "W" under METRIC_UNITS and
				// "W" under IMPERIAL_UNITS become two separate entries with their own units and
				// ranges.
				if (TextUtils.equals(TrackerType, tc._type) && tc._userunit == UserUnit) {
					ret = tc;
					alreadyexists = true;
					break;
				}
			}
		} else {
			trackerConfigs = new ArrayList<TrackerConfig>();
		}

		// Factories are tried in turn until one returns non-null; their code sets do not overlap,
		// so the order only decides how many get tried, e.g. "SKF_CHEST" passes five nulls before
		// the skinfold factory matches.
		if (ret == null)
			ret = get_body_trackerconfig(context, TrackerType, UserUnit);

		if (ret == null)
			ret = get_bones_trackerconfig(context, TrackerType, UserUnit);

		if (ret == null)
			ret = get_circunferences_trackerconfig(context, TrackerType, UserUnit);

		if (ret == null)
			ret = get_fitness_trackerconfig(context, TrackerType, UserUnit);

		if (ret == null)
			ret = get_health_trackerconfig(context, TrackerType, UserUnit);

		if (ret == null)
			ret = get_skinfolds_trackerconfig(context, TrackerType, UserUnit);

		// unknown types are not cached, the lookup above dereferences each entry
		if (!alreadyexists && ret != null)
			trackerConfigs.add(ret);

		// Returns the shared cached instance, so a caller that edits its fields changes what every
		// later lookup for that code and unit receives; for a code no factory knows, the result is
		// null.
		return ret;
	}

	private static void Transfer(ArrayAdapter<TrackerConfig> source,
			ArrayAdapter<TrackerConfig> target) {

		// Copies items by reference and in source order; the source adapter itself is left
		// unchanged.
		int count = source.getCount();
		for (int i = 0; i < count; i++) {
			target.add(source.getItem(i));
		}
	}

	public static ArrayAdapter<TrackerConfig> All_TrackConfigs_arrayAdapter(Context context,
			int UserUnit) {

		// Concatenates every category adapter in the order below, 39 entries in all
		// (2+15+8+2+7+1+2+2); each entry is built fresh and none comes from the cache.
		ArrayAdapter<TrackerConfig> arrayadapter = new ArrayAdapter<TrackerConfig>(context,
				R.drawable.simple_list_item_1_medium);

		Transfer(Body_arrayAdapter(context, UserUnit), arrayadapter);
		Transfer(Circunferences_arrayAdapter(context, UserUnit), arrayadapter);
		Transfer(Skinfolds_arrayAdapter(context, UserUnit), arrayadapter);
		Transfer(Bones_arrayAdapter(context, UserUnit), arrayadapter);
		Transfer(Health_Blood_arrayAdapter(context, UserUnit), arrayadapter);
		Transfer(Health_arrayAdapter(context, UserUnit), arrayadapter);
		Transfer(Fitness_arrayAdapter(context, UserUnit), arrayadapter);
		Transfer(Fitness_activities_arrayAdapter(context, UserUnit), arrayadapter);

		arrayadapter.setDropDownViewResource(R.drawable.simple_list_item_1_medium);

		return arrayadapter;
	}

	public static ArrayAdapter<TrackerConfig> list_arrayadapter(Context context,
			ArrayList<TrackerConfig> list) {

		// Uses the platform spinner item layout, unlike the other adapters in this class.
		ArrayAdapter<TrackerConfig> ret = new ArrayAdapter<TrackerConfig>(context,
				android.R.layout.simple_spinner_item);
		TrackerConfig detailedWeight;

		// Each entry's _type is read, so the list must not contain null entries.
		for (TrackerConfig tc : list) {
			ret.add(tc);
			// Each "W" entry gets one extra "Wd" entry right after it for every "BF" entry
			// anywhere in the list, e.g. [BF, W] gives [BF, W, Wd], while [W] alone stays [W].
			if (TextUtils.equals(tc._type, "W")) {
				for (TrackerConfig tbf : list) {
					if (TextUtils.equals(tbf._type, "BF")) {
						// The copy keeps the weight entry's unit, ranges, digits and page but gets
						// its own type and title; _label_and_unit is not rebuilt and still holds
						// the weight label.
						detailedWeight = new TrackerConfig(tc);
						detailedWeight._type = "Wd";
						detailedWeight._title = context.getString(R.string.weight_detailed);
						ret.add(detailedWeight);
					}
				}
			}
		}

		ret.setDropDownViewResource(android.R.layout.simple_spinner_item);

		return ret;
	}
}
