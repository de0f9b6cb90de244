/*
 * Stand-in for AChartEngine's XYMultipleSeriesDataset (org.achartengine, not served by any
 * registry): the series to draw, in order; series i is drawn with the renderer's series
 * renderer i.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

    private final List<TimeSeries> mSeries = new ArrayList<TimeSeries>();

    public synchronized void addSeries(TimeSeries series) {
        mSeries.add(series);
    }

    public synchronized int getSeriesCount() {
        return mSeries.size();
    }

    public synchronized TimeSeries getSeriesAt(int index) {
        return mSeries.get(index);
    }
}
