/*
 * Holds a list of TrackerDay lists and answers the same queries as TrackerListArray by asking each
 * day for its first entry of a type. Only that first entry per day counts in the earlier-entry,
 * minimum and maximum searches, so later entries of the same type within a day are ignored.
 */
package br.com.quavirex.library.classes;

import android.text.TextUtils;

import java.util.ArrayList;

public class TrackerListDay extends ArrayList<TrackerDay>  {

	private static final long serialVersionUID = 1L;
	
	public Tracker getBaseTracker(Tracker toTracker) {
		Tracker trackerfound = null;
		
		// Walks from the last day back to the first and stops at the first entry whose id differs
		// and whose date is strictly earlier. Which earlier entry wins therefore depends on the
		// order in which the days were stored.
		for (int i = (this.size() -1); i >= 0; i--)
		{
			TrackerDay trackerday = this.get(i);
			Tracker t = trackerday.returnTrackbyType(toTracker._type);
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
		boolean primeiro = true;

		for (int i = 0; i < this.size(); i++)
		{
			TrackerDay trackerday = this.get(i);
			Tracker t = trackerday.returnTrackbyType(type);
			if (t == null) continue;
			// The first day that has the type seeds lastvalue. Later days replace it only on a
			// strictly smaller value, so ties keep the earlier day.
			if (primeiro) {
				lastvalue = t._value;
				trackerfound = t;
				primeiro = false;
			} else {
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
			TrackerDay trackerday = this.get(i);
			Tracker t = trackerday.returnTrackbyType(type);
			if (t == null) continue;
			if (primeiro) {
				lastvalue = t._value;
				trackerfound = t;
				primeiro = false;
			} else {
				// The strict comparison keeps the earlier day when maxima are equal.
				if (t._value > lastvalue) {
					lastvalue = t._value;
					trackerfound = t;
				}
			}
		}

		return trackerfound;
	}

    public boolean hasTrackerID(int TrackerID)
    {
        boolean trackerfound = false;

        int i = 0;
        while (i < this.size())
        {
            TrackerDay trackerday = this.get(i++);

            for (Tracker tracker : trackerday)
            {
                if (tracker._config._trackerID == TrackerID) {
                    trackerfound = true;
                    break;
                }
            }

            // The inner break leaves only the loop over one day, so this second check stops the
            // outer loop once a match is found.
            if (trackerfound) break;
        }

        return trackerfound;
    }

}
