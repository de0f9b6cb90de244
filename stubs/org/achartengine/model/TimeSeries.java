/*
 * Stand-in for AChartEngine's TimeSeries (org.achartengine, not served by any registry): a
 * titled list of (date, value) points kept in the order added; x is the date in milliseconds.
 * Safe to fill from a background thread.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {

    private String mTitle;
    private final List<double[]> mPoints = new ArrayList<double[]>();

    public TimeSeries(String title) {
        mTitle = title;
    }

    public synchronized String getTitle() {
        return mTitle;
    }

    public synchronized void setTitle(String title) {
        mTitle = title;
    }

    public synchronized void add(Date x, double y) {
        mPoints.add(new double[] { x.getTime(), y });
    }

    public synchronized int getItemCount() {
        return mPoints.size();
    }

    /** The date of point i, in milliseconds. */
    public synchronized double getX(int index) {
        return mPoints.get(index)[0];
    }

    public synchronized double getY(int index) {
        return mPoints.get(index)[1];
    }
}
