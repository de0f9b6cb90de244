/*
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer (org.achartengine, not served by any
 * registry): the chart-wide drawing settings (the setters store their values; GraphicalView
 * reads them) and the series renderers, in the dataset's series order.
 * Margins are {top, left, bottom, right} in pixels.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();

    private boolean mApplyBackgroundColor;
    private int mBackgroundColor = Color.BLACK;
    private int mMarginsColor = Color.TRANSPARENT;
    private int mGridColor = Color.GRAY;
    private int mAxesColor = Color.LTGRAY;
    private int mLabelsColor = Color.LTGRAY;
    private float mAxisTitleTextSize = 12;
    private float mChartTitleTextSize = 15;
    private float mLabelsTextSize = 10;
    private float mLegendTextSize = 12;
    private int[] mMargins = new int[] { 20, 30, 10, 20 };
    private boolean mZoomButtonsVisible;
    private boolean mShowLegend = true;
    private boolean mPanEnabled = true;
    private boolean mClickEnabled;
    private Paint.Align mYLabelsAlign = Paint.Align.CENTER;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public boolean isApplyBackgroundColor() { return mApplyBackgroundColor; }
    public void setApplyBackgroundColor(boolean apply) { mApplyBackgroundColor = apply; }

    public int getBackgroundColor() { return mBackgroundColor; }
    public void setBackgroundColor(int color) { mBackgroundColor = color; }

    public int getMarginsColor() { return mMarginsColor; }
    public void setMarginsColor(int color) { mMarginsColor = color; }

    public int getGridColor() { return mGridColor; }
    public void setGridColor(int color) { mGridColor = color; }

    public int getAxesColor() { return mAxesColor; }
    public void setAxesColor(int color) { mAxesColor = color; }

    public int getLabelsColor() { return mLabelsColor; }
    public void setLabelsColor(int color) { mLabelsColor = color; }

    public float getAxisTitleTextSize() { return mAxisTitleTextSize; }
    public void setAxisTitleTextSize(float size) { mAxisTitleTextSize = size; }

    public float getChartTitleTextSize() { return mChartTitleTextSize; }
    public void setChartTitleTextSize(float size) { mChartTitleTextSize = size; }

    public float getLabelsTextSize() { return mLabelsTextSize; }
    public void setLabelsTextSize(float size) { mLabelsTextSize = size; }

    public float getLegendTextSize() { return mLegendTextSize; }
    public void setLegendTextSize(float size) { mLegendTextSize = size; }

    public int[] getMargins() { return mMargins; }
    public void setMargins(int[] margins) { mMargins = margins; }

    public boolean isZoomButtonsVisible() { return mZoomButtonsVisible; }
    public void setZoomButtonsVisible(boolean visible) { mZoomButtonsVisible = visible; }

    public boolean isShowLegend() { return mShowLegend; }
    public void setShowLegend(boolean show) { mShowLegend = show; }

    public boolean isPanEnabled() { return mPanEnabled; }
    public void setPanEnabled(boolean enabled) { mPanEnabled = enabled; }

    public boolean isClickEnabled() { return mClickEnabled; }
    public void setClickEnabled(boolean enabled) { mClickEnabled = enabled; }

    public Paint.Align getYLabelsAlign() { return mYLabelsAlign; }
    public void setYLabelsAlign(Paint.Align align) { mYLabelsAlign = align; }
}
