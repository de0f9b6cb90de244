/*
 * Represents one recorded measurement: user, type code, date, numeric value and optional label.
 * Beside it sit the calculations built on such values. Body fat weight, lean mass, BMI and
 * healthy-weight bounds are computed in memory. Saving, reading, deleting and counting entries are
 * all forwarded to TrackerDB, and reads also pass along the user's unit setting.
 */
package br.com.quavirex.library.classes;

import br.com.quavirex.library.classesDB.TrackerDB;
import br.com.zenlalor.edutils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Tracker {

    /**
     * Type codes stored in _type. TrackerDay and the list classes match on them by text with
     * TextUtils.equals, so each code must stay distinct.
     */
    public static final String Type_Body_Weight = "W";
    public static final String Type_Body_Weight_detailed = "Wd";
    public static final String Type_Body_Measure_Circumference_Neck = "BMC_NECK";
    public static final String Type_Body_Measure_Circumference_Shoulders = "BMC_SHOULDERS";
    public static final String Type_Body_Measure_Circumference_Chest = "BMC_CHEST";
    public static final String Type_Body_Measure_Circumference_Waist = "BMC_WAIST";
    public static final String Type_Body_Measure_Circumference_Abdomen = "BMC_ABD";
    public static final String Type_Body_Measure_Circumference_Hip = "BMC_HIP";
    public static final String Type_Body_Measure_Circumference_Bust = "BMC_BUST";
    public static final String Type_Body_Measure_Circumference_Left_Arm = "BMC_L_ARM";
    public static final String Type_Body_Measure_Circumference_Right_Arm = "BMC_R_ARM";
    public static final String Type_Body_Measure_Circumference_Left_ForeArm = "BMC_L_FOREARM";
    public static final String Type_Body_Measure_Circumference_Right_ForeArm = "BMC_R_FOREARM";
    public static final String Type_Body_Measure_Circumference_Left_Thigh = "BMC_L_THIGH";
    public static final String Type_Body_Measure_Circumference_Right_Thigh = "BMC_R_THIGH";
    public static final String Type_Body_Measure_Circumference_Left_Calf = "BMC_L_CALF";
    public static final String Type_Body_Measure_Circumference_Right_Calf = "BMC_R_CALF";

    public static final String Type_Body_Measure_Skinfold_Subscapular = "SKF_SUBSCAPULAR";
    public static final String Type_Body_Measure_Skinfold_Triceps = "SKF_TRICEPS";
    public static final String Type_Body_Measure_Skinfold_Midaxillary = "SKF_MIDAXILLARY";
    public static final String Type_Body_Measure_Skinfold_Chest = "SKF_CHEST";
    public static final String Type_Body_Measure_Skinfold_Suprailiac = "SKF_SUPRAILIAC";
    public static final String Type_Body_Measure_Skinfold_Abdominal = "SKF_ABDOMINAL";
    public static final String Type_Body_Measure_Skinfold_Thigh = "SKF_THIGH";
    public static final String Type_Body_Measure_Skinfold_Biceps = "SKF_BICEPS";

    public static final String Type_Body_Measure_Bone_Femur = "BONE_FEMUR";
    public static final String Type_Body_Measure_Bone_Radio = "BONE_RADIO";
    public static final String Type_Body_BodyFatPerc = "BF";

    public static final String Type_Health_Blood_Pulse_Rate = "HEALTH_BP_PULSE_R";
    public static final String Type_Health_Blood_Glucose = "GLU";
    public static final String Type_Health_Blood_HDLCholesterol = "HDL";
    public static final String Type_Health_Blood_TotalCholesterol = "TCHO";
    public static final String Type_Health_Blood_LDLCholesterol = "LDL";
    public static final String Type_Health_Blood_VLDLCholesterol = "VLDL";
    public static final String Type_Health_Blood_Triglycerides = "TGLY";
    public static final String Type_Health_Blood_BP_Systolic = "HEALTH_BP_SYS";
    public static final String Type_Health_Blood_BP_Diastolic = "HEALTH_BP_DIA";
    public static final String Type_Health_Blood_UricAcid = "UACID";
    public static final String Type_Health_Basal_Metabolic_Rate = "HEALTH_BMR";
    public static final String Type_Fitness_Resting_Heart_Rate = "FCR";
    public static final String Type_Fitness_Pushups = "FIT_PUSHUPS";
    public static final String Type_Fitness_CRUNCHES = "FIT_CRUNCHES";
    public static final String Type_Fitness_VO2 = "FIT_VO2MAX";


    /**
     * Selectors passed as tracker_type to List and TrackerList. Body, Health and Fitness are
     * positive, 0 is not defined, and the All and Resume selections are negative.
     */
    public static final int Tracker_NotDefined = 0;
    public static final int Tracker_All = -1;
    public static final int Tracker_Resume = -2;
    public static final int Tracker_Body = 1;
    public static final int Tracker_Health = 2;
    public static final int Tracker_Fitness = 3;

    public int _id;
    public int _userid;
    public String _type;
    public Date _date;
    public Double _value;
    public int _labelid;
    public TrackerConfig _config;
    /**
     * Filled lazily and cached by getLabel.
     */
    private Label _label = null;
    public boolean _checked = false;

    public Tracker() {

    }

    /**
     * Looks up the label only when nothing is cached and _labelid is positive, so an id of 0 or
     * less returns null. A null lookup result is not cached, so the next call tries again.
     */
    public Label getLabel() {
        if ((_label == null) && (_labelid > 0)) _label = Label.get(_labelid);
        return _label;
    }

    /**
     * Example: 80 kg at 25 percent gives 80 * 0.25 = 20.0, then Util.Round keeps two decimals. A
     * null Weight throws when unboxed.
     */
    public static Double CalculateBodyFatWeight(Double Weight, double bodyfatperc)
    {
        Double retvalue = 0.0;
        retvalue = Weight * (bodyfatperc/100);
        retvalue = Util.Round(retvalue,2);
        return retvalue;
    }

    /**
     * Subtracts the already rounded fat weight and rounds again, so 80 kg at 25 percent gives 80 -
     * 20.0 = 60.0.
     */
    public static Double CalculateLeanBodyMass(Double Weight, double bodyfatperc)
    {
        Double retvalue = 0.0;
        Double bodyfatweight = CalculateBodyFatWeight(Weight,bodyfatperc);
        retvalue =  Weight - bodyfatweight;
        retvalue = Util.Round(retvalue,2);
        return retvalue;
    }

    /**
     * The metric branch takes kilograms and metres, so 70 / (1.75 * 1.75) is about 22.86. The
     * imperial branch scales weight over squared height by 4.88, so 154 at 5.74 gives about 22.81.
     * Any unit other than the two constants returns 0.0.
     */
    public static Double CalculateBMI(Double Weight, Double Height , int unit)
    {
        Double bmi = 0.0;

        switch (unit) {
            case UNITS.METRIC_UNITS:
                bmi = Weight / (Height * Height);
                break;
            case UNITS.IMPERIAL_UNITS:
                bmi = (Weight * 4.88) / (Height * Height);
                break;
        }
        return bmi;
    }

    /**
     * Inverts the BMI formula at 18.5, the lower bound of band 1 in BMI.IdxClassification. For
     * example, 1.75 m gives 3.0625 * 18.5, about 56.66 kg; the imperial branch divides by 4.88
     * instead of multiplying.
     */
    public static Double CalculateMinWeightI(Double Height , int unit)
    {
        Double value = 0.0;
        switch (unit) {
            case UNITS.METRIC_UNITS:
                value = (Height * Height) * 18.5;
                break;
            case UNITS.IMPERIAL_UNITS:
                value = (Height * Height / 4.88) * 18.5;
                break;
        }
        return value;
    }

    /**
     * The same inversion at 24.9, just below the 25.0 start of band 2: 1.75 m gives 3.0625 * 24.9,
     * about 76.26 kg.
     */
    public static Double CalculateMaxWeightI(Double Height , int unit)
    {
        Double value = 0.0;
        switch (unit) {
            case UNITS.METRIC_UNITS:
                value = (Height * Height) * 24.9;
                break;
            case UNITS.IMPERIAL_UNITS:
                value = (Height * Height / 4.88) * 24.9;
                break;
        }
        return value;
    }

    /**
     * Records without a label by passing null for it.
     */
    public static void trackValue(int userid, String type, Date date, Double value) {
            TrackerDB.trackValue(userid, type, date, value, null);
    }

    public static void trackValue(int userid, String type, Date date, Double value, Label label) {
            TrackerDB.trackValue(userid, type, date, value, label);
    }

    /**
     * Passes null as the first TrackerDB argument and hands the unit setting on for the read.
     */
    public static Tracker lastTracker(int userid, String type, int userunit) {
        return TrackerDB.lastTracker(null, userid, type, userunit);
    }

    /**
     * Returns entries grouped per day, while TrackerList returns them as one flat list; both
     * filter by a Tracker_ selector.
     */
    public static TrackerListDay List(int userid, int userunit, int tracker_type) {
        return TrackerDB.List(userid, userunit, tracker_type);
    }

    public static TrackerListArray TrackerList(int userid, int userunit, int tracker_type) {
       return TrackerDB.TrackerList(userid, userunit, tracker_type);
    }

    public static TrackerListArray TrackerListbyTime(int userid, int userunit, String type, Calendar lastdate) {
        return TrackerDB.TrackerListbyTime(userid,userunit,type,lastdate);
    }

    public static ArrayList<TrackerConfig> TrackerConfigListbyUse(int userid, int userunit) {
        return TrackerDB.TrackerConfigListbyUse(userid,userunit);
    }

    /**
     * delete, Delete() and the static Delete(Tracker) all reach the same TrackerDB.Delete(Tracker)
     * call.
     */
    public void delete() {
        TrackerDB.Delete(this);
    }

    public static void Delete(Tracker tracker) {
        TrackerDB.Delete(tracker);
    }

    /**
     * Removes entries by user, type and date instead of by an object's id.
     */
    public static void Delete(int userid, String type, Date date) {
        TrackerDB.Delete(userid,type,date);
    }
    public void Delete() {
        TrackerDB.Delete(this);
    }

    /**
     * This overload also takes a Date; the one-argument DeleteAllEntries takes only the user id.
     */
    public static void DeleteAllEntries(int userid, Date time) {
        TrackerDB.DeleteAllEntries(userid,time);
    }

    /**
     * Saves a whole day's entries in one TrackerDB call, together with the label chosen for them.
     */
    public static void trackvalues(int userid, TrackerDay trackerDay, Label selectedlabel) {
        TrackerDB.trackValues(userid,trackerDay,selectedlabel);
    }

    public static void convertWeighttracks(int userid, int unit) {
        TrackerDB.convertWeighttracks(userid,unit);
    }

    public static boolean hastrackvalue(int userid, String type) {
        return TrackerDB.hastrackvalue(userid, type);
    }

    /**
     * Counts without a user filter, unlike recordcountbyuser.
     */
    public static int recordcount() {
        return TrackerDB.recordcount();
    }

    public static int recordcountbyuser(int userid) {
        return TrackerDB.recordcountbyuser(userid);
    }

    public static void DeleteAllEntries(int userid) {
        TrackerDB.DeleteAllEntries(userid);
    }

    /**
     * Reads by record id and passes the unit setting along, as the other reads do.
     */
    public static Tracker getTrackerbyID(int Id, int user_userunit) {
        return TrackerDB.getTrackerbyID(Id,user_userunit);
    }

    public static ArrayList<TrackerReport> TrackerRepostList(int userid, int user_userunit) {
        return TrackerDB.TrackerRepostList(userid, user_userunit);
    }

}
