/*
 * Stand-in for AChartEngine's GraphicalView (org.achartengine, not served by any registry): a
 * View that draws a time chart of the dataset. Each series is a line through its points
 * (x = date in milliseconds, y = value), in its series renderer's colour, scaled so that all
 * points of all series fit inside the renderer's margins; axes, a few date and value labels,
 * the point values (when the series renderer asks for them) and a legend of the series titles
 * (when the renderer shows one). toBitmap() draws the same into a Bitmap.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * No touch handling: unlike AChartEngine's GraphicalView, which pans and zooms on touch, this view
 * only draws.
 */
public class GraphicalView extends android.view.View {

    /** Size of the bitmap from toBitmap() while the view has not been laid out. */
    private static final int DEFAULT_WIDTH = 800;
    private static final int DEFAULT_HEIGHT = 480;
    /**
     * Five labels per axis, fixed here; in AChartEngine the counts come from the renderer's
     * setXLabels and setYLabels.
     */
    private static final int X_LABELS = 5;
    private static final int Y_LABELS = 5;

    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final String mDateFormat;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat mValueFormat = new DecimalFormat("0.##");

    /**
     * AChartEngine's constructor takes a context and a chart object; this one takes the dataset,
     * renderer and date format and draws the chart itself.
     */
    public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String dateFormat) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
        mDateFormat = dateFormat;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas, getWidth(), getHeight());
    }

    /** The chart as drawn on screen, at the view's size (800x480 before layout). */
    public Bitmap toBitmap() {
        int width = getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
        int height = getHeight() > 0 ? getHeight() : DEFAULT_HEIGHT;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawChart(new Canvas(bitmap), width, height);
        return bitmap;
    }

    private XYSeriesRenderer seriesRenderer(int index) {
        if (index < mRenderer.getSeriesRendererCount()) {
            return mRenderer.getSeriesRendererAt(index);
        }
        return new XYSeriesRenderer();
    }

    private void drawChart(Canvas canvas, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] m = mRenderer.getMargins();
        int top = m != null && m.length > 0 ? m[0] : 20;
        int left = m != null && m.length > 1 ? m[1] : 30;
        int bottom = m != null && m.length > 2 ? m[2] : 10;
        int right = m != null && m.length > 3 ? m[3] : 20;

        int seriesCount = mDataset.getSeriesCount();
        float labelSize = mRenderer.getLabelsTextSize();
        float legendSize = mRenderer.getLegendTextSize();
        // Room below the plot for the date labels and, when shown, one legend line per series.
        float legendHeight = mRenderer.isShowLegend() ? seriesCount * (legendSize + 4) : 0;
        float plotLeft = left + labelSize * 3;
        float plotTop = top;
        float plotRight = width - right;
        float plotBottom = height - bottom - labelSize - 6 - legendHeight;
        if (plotRight <= plotLeft || plotBottom <= plotTop) {
            plotLeft = 0;
            plotTop = 0;
            plotRight = width;
            plotBottom = height;
        }

        if (mRenderer.isApplyBackgroundColor()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mRenderer.getMarginsColor());
            canvas.drawRect(0, 0, width, height, mPaint);
            mPaint.setColor(mRenderer.getBackgroundColor());
            canvas.drawRect(plotLeft, plotTop, plotRight, plotBottom, mPaint);
        }

        // Range over every point of every series.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        boolean any = false;
        for (int s = 0; s < seriesCount; s++) {
            TimeSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double x = series.getX(i);
                double y = series.getY(i);
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                any = true;
            }
        }

        // Axes.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(mRenderer.getAxesColor());
        canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, mPaint);
        canvas.drawLine(plotLeft, plotTop, plotLeft, plotBottom, mPaint);

        // The axis range always comes from the data here; AChartEngine uses the renderer's axis
        // minimum and maximum when they are set.
        if (any) {
            if (maxX == minX) {
                // One date: centre it in a one-day range.
                minX -= 43200000d;
                maxX += 43200000d;
            }
            if (maxY == minY) {
                double pad = Math.abs(minY) > 0 ? Math.abs(minY) * 0.1 : 1;
                minY -= pad;
                maxY += pad;
            } else {
                double pad = (maxY - minY) * 0.05;
                minY -= pad;
                maxY += pad;
            }
            double scaleX = (plotRight - plotLeft) / (maxX - minX);
            double scaleY = (plotBottom - plotTop) / (maxY - minY);

            drawLabels(canvas, plotLeft, plotTop, plotRight, plotBottom, minX, maxX, minY, maxY);

            for (int s = 0; s < seriesCount; s++) {
                TimeSeries series = mDataset.getSeriesAt(s);
                XYSeriesRenderer r = seriesRenderer(s);
                int n = series.getItemCount();
                if (n == 0) {
                    continue;
                }
                Path path = new Path();
                float[] px = new float[n];
                float[] py = new float[n];
                for (int i = 0; i < n; i++) {
                    px[i] = (float) (plotLeft + (series.getX(i) - minX) * scaleX);
                    py[i] = (float) (plotBottom - (series.getY(i) - minY) * scaleY);
                    if (i == 0) {
                        path.moveTo(px[i], py[i]);
                    } else {
                        path.lineTo(px[i], py[i]);
                    }
                }
                mPaint.setColor(r.getColor());
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(2);
                canvas.drawPath(path, mPaint);
                mPaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < n; i++) {
                    canvas.drawCircle(px[i], py[i], 3, mPaint);
                }
                if (r.isDisplayChartValues()) {
                    mPaint.setTextSize(r.getChartValuesTextSize());
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    for (int i = 0; i < n; i++) {
                        canvas.drawText(mValueFormat.format(series.getY(i)), px[i], py[i] - 6,
                                mPaint);
                    }
                }
            }
        }

        if (mRenderer.isShowLegend()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(legendSize);
            mPaint.setTextAlign(Paint.Align.LEFT);
            float y = height - bottom - legendHeight + legendSize;
            for (int s = 0; s < seriesCount; s++) {
                XYSeriesRenderer r = seriesRenderer(s);
                mPaint.setColor(r.getColor());
                canvas.drawRect(left, y - legendSize / 2 - 2, left + 20, y - legendSize / 2 + 2,
                        mPaint);
                String title = mDataset.getSeriesAt(s).getTitle();
                canvas.drawText(title != null ? title : "", left + 26, y, mPaint);
                y += legendSize + 4;
            }
        }
    }

    private void drawLabels(Canvas canvas, float plotLeft, float plotTop, float plotRight,
            float plotBottom, double minX, double maxX, double minY, double maxY) {
        SimpleDateFormat dates;
        try {
            dates = new SimpleDateFormat(mDateFormat != null ? mDateFormat : "dd-MMM");
        } catch (IllegalArgumentException e) {
            dates = new SimpleDateFormat("dd-MMM");
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mRenderer.getLabelsColor());
        mPaint.setTextSize(mRenderer.getLabelsTextSize());

        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < X_LABELS; i++) {
            double x = minX + (maxX - minX) * i / (X_LABELS - 1);
            float px = plotLeft + (plotRight - plotLeft) * i / (X_LABELS - 1);
            canvas.drawText(dates.format(new Date((long) x)), px,
                    plotBottom + mRenderer.getLabelsTextSize() + 4, mPaint);
        }

        Paint.Align align = mRenderer.getYLabelsAlign();
        mPaint.setTextAlign(align != null ? align : Paint.Align.RIGHT);
        float labelX = align == Paint.Align.LEFT ? 2
                : (align == Paint.Align.CENTER ? plotLeft / 2 : plotLeft - 4);
        for (int i = 0; i < Y_LABELS; i++) {
            double y = minY + (maxY - minY) * i / (Y_LABELS - 1);
            float py = plotBottom - (plotBottom - plotTop) * i / (Y_LABELS - 1);
            canvas.drawText(mValueFormat.format(y), labelX, py + mRenderer.getLabelsTextSize() / 3,
                    mPaint);
        }

        // Only 3-pixel ticks at the value labels are drawn in the grid colour; AChartEngine draws
        // full grid lines when the renderer's show-grid flag is set, which is not read here.
        mPaint.setColor(mRenderer.getGridColor());
        mPaint.setStrokeWidth(1);
        for (int i = 1; i < Y_LABELS; i++) {
            float py = plotBottom - (plotBottom - plotTop) * i / (Y_LABELS - 1);
            canvas.drawLine(plotLeft - 3, py, plotLeft, py, mPaint);
        }
    }
}
