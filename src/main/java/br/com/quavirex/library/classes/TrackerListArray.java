/*
 * A flat list of Tracker entries of mixed types, searched by type for an earlier entry, the lowest
 * and highest values, and a match on date or tracker id. Each search is a linear scan that returns
 * the first qualifying entry; none of them sorts or changes the list.
 */
package br.com.quavirex.library.classes;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

public class TrackerListArray extends ArrayList<Tracker>  {

	private static final long serialVersionUID = 1L;

	/**
	 * Scans from the start and returns the first entry of the same type with a different id and a
	 * strictly earlier date, which is the latest such entry in the table's descending date order.
	 * Null entries are skipped.
	 */
	public Tracker getBaseTracker(Tracker toTracker) {
		Tracker trackerfound = null;
		
		for (int i = 0; i < this.size(); i++)
		{
			Tracker t = this.get(i);
			if (t == null) continue;
			if (TextUtils.equals(toTracker._type, t._type)) {
				if ((toTracker._id != t._id) && (t._date.before(toTracker._date))) 	{
					trackerfound = t;
					break;
				}	
			}
		}
		
		return trackerfound;
	}


	public Tracker getMinimumvalue(String type) {

		Tracker trackerfound = null;
		double lastvalue = 0.0;
		// primeiro lets the first matching entry seed lastvalue, so negative values are compared
		// properly instead of against the 0.0 start.
		boolean primeiro = true;

		for (int i = 0; i < this.size(); i++)
		{
			Tracker t = this.get(i);
			if ((t == null) || !TextUtils.equals(t._type, type)) continue;
			if (primeiro) {
				lastvalue = t._value;
				trackerfound = t;
				primeiro = false;
			} else {
				// A strict comparison keeps the earliest entry on ties, so values 5, 3, 3 return
				// the first 3.
				if (t._value < lastvalue) {
					lastvalue = t._value;
					trackerfound = t;
				}
			}
		}

		return trackerfound;
	}

	public Tracker getMaximumvalue(String type) {

		Tracker trackerfound = null;
		double lastvalue = 0.0;
		boolean primeiro = true;

		for (int i = 0; i < this.size(); i++)
		{
			Tracker t = this.get(i);
			if ((t == null) || !TextUtils.equals(t._type, type)) continue;
			if (primeiro) {
				lastvalue = t._value;
				trackerfound = t;
				primeiro = false;
			} else {
				// The strict comparison likewise keeps the first of equal maxima.
				if (t._value > lastvalue) {
					lastvalue = t._value;
					trackerfound = t;
				}
			}
		}

		return trackerfound;
	}


	/**
	 * Unlike the scans above, null entries are not skipped here and would throw.
	 */
	public Tracker returnTrackbyType(String type)
	{
		Tracker trackerfound = null;
		
		for (Tracker tracker : this) 
		{
			if (TextUtils.equals(tracker._type, type)) {
				trackerfound = tracker;
				break;
			}
		}
		
		return trackerfound;
	}

	public Tracker returnTrackbyType(String type, Date date)
	{
		Tracker trackerfound = null;

		for (Tracker tracker : this)
		{
			// compareTo returns 0 only for the exact same millisecond, not merely the same
			// calendar day.
			if (TextUtils.equals(tracker._type, type) && (tracker._date.compareTo(date) == 0)) {
				trackerfound = tracker;
				break;
			}
		}

		return trackerfound;
	}

	public boolean hasTrackerID(int TrackerID)
	{
		boolean trackerfound = false;

		for (Tracker tracker : this)
		{
			// Entries need a non-null _config here, or this throws.
			if (tracker._config._trackerID == TrackerID) {
				trackerfound = true;
				break;
			}
		}

		return trackerfound;
	}

}
