/*
 * Turns a list of battery records into one line data set on the wrapped chart and redraws it. Each
 * call to showLineChart replaces the chart's data. setChartFillDrawable styles whatever data set
 * is there, so it only has an effect after showLineChart.
 */
package cn.zalvotec.statistics.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.remote.entity.BatteryEntity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills one battery chart. Chart 1 shows the voltage, chart 2 the charge in percent of the highest
 * voltage, chart 3 the mileage; each point carries its day ("yyyyMMdd") as data.
 */
public class LineChartManager {

    private LineChart mLineChart;
    private Context mContext;

    public LineChartManager(LineChart lineChart, Context context) {
        this.mLineChart = lineChart;
        this.mContext = context;
    }

    /**
     * chartIndex must be 1, 2 or 3, because it also picks titles[chartIndex - 1] and any other
     * value throws ArrayIndexOutOfBoundsException. For example, with chartIndex 2, voltage 48 and
     * maxVoltage 60, the point is 48 * 100 / 60 = 80.
     */
    public void showLineChart(List<BatteryEntity> list, String name, int color, int type, int chartIndex, double maxVoltage) {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            BatteryEntity item = list.get(i);
            double value;
            if (chartIndex == 1) {
                value = item.voltageValue;
            } else if (chartIndex == 2) {
                // A maxVoltage of zero or below plots every point at 0 instead of dividing by
                // zero.
                value = maxVoltage > 0 ? item.voltageValue * 100 / maxVoltage : 0;
            } else {
                value = item.mileageValue;
            }
            // The x value is the position in the list, not the date, so points are evenly spaced
            // whatever gaps lie between the days.
            entries.add(new Entry(i, (float) value, item.tradeDate));
        }
        int[] titles = {R.string.battery_chart_voltage, R.string.battery_chart_quantity, R.string.battery_chart_mileage};
        // The legend label is the caller's name followed by the localized title for this chart.
        LineDataSet dataSet = new LineDataSet(entries, name + mContext.getString(titles[chartIndex - 1]));
        dataSet.setColor(color);
        mLineChart.setData(new LineData(dataSet));
        mLineChart.invalidate();
    }

    public void setChartFillDrawable(Drawable drawable) {
        // With no data set yet there is nothing to fill, and the call does nothing.
        if (mLineChart.getData() != null && mLineChart.getData().getDataSetCount() > 0) {
            LineDataSet dataSet = (LineDataSet) mLineChart.getData().getDataSetByIndex(0);
            dataSet.setDrawFilled(true);
            dataSet.setFillDrawable(drawable);
            mLineChart.invalidate();
        }
    }
}
