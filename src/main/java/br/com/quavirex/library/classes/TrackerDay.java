/*
 * Collects one day's Tracker entries and finds the first entry of a given type, or checks for a
 * tracker id, by linear scan. TrackerListDay relies on returnTrackbyType, so only the first entry
 * of each type in a day is seen there.
 */
package br.com.quavirex.library.classes;

import android.text.TextUtils;

import java.util.ArrayList;

public class TrackerDay extends ArrayList<Tracker>  {

	private static final long serialVersionUID = 1L;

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

    public boolean hasTrackerID(int TrackerID)
    {
        boolean trackerfound = false;

        for (Tracker tracker : this)
        {
            // Every entry needs a non-null _config, or this comparison throws.
            if (tracker._config._trackerID == TrackerID) {
                trackerfound = true;
                break;
            }
        }

        return trackerfound;
    }
}
