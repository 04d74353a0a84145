/*
 * Shows a dialog of NumberPicker wheels for year, month and day, plus hour and minute in time
 * mode, and passes the chosen value as text to the ResultHandler when OK is pressed. The
 * constructor parses both bounds into Calendars, and show builds the wheels from those bounds and
 * from the time to open on. A shared listener resizes the day wheel whenever year or month
 * changes. result() then clamps the picked moment to the bounds and formats it with the pattern of
 * the current mode. Call showSpecificTime and setIsLoop before show, since show reads both flags
 * while building the wheels.
 */
package cn.zalvotec.map.widget.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Wheel picker for a date ("yyyy-MM-dd") or a date and time ("yyyy-MM-dd HH:mm") between a start
 * and an end given in the same form; the result is kept within them and sent to the handler.
 */
public class GregorianDatePicker {

    public interface ResultHandler {
        void handle(String datetime);
    }

    private final Context mContext;
    private final ResultHandler mHandler;
    /**
     * Both bounds start at the moment of construction and keep that value when their text fails to
     * parse.
     */
    private final Calendar mStart = Calendar.getInstance();
    private final Calendar mEnd = Calendar.getInstance();
    private boolean mSpecificTime;
    private boolean mIsLoop;
    /**
     * These stay null until show runs; hour and minute are created only in time mode.
     */
    private NumberPicker mYear, mMonth, mDay, mHour, mMinute;

    public GregorianDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        mContext = context;
        mHandler = handler;
        parse(startDate, mStart);
        parse(endDate, mEnd);
    }

    public void showSpecificTime(boolean show) {
        mSpecificTime = show;
    }

    /** Whether the wheels wrap around from their last value to their first. */
    public void setIsLoop(boolean isLoop) {
        mIsLoop = isLoop;
    }

    /** Opens the picker on the given time, or on the end when it does not parse. */
    public void show(String time) {
        // The clone lets parsing the opening time leave mEnd alone, and it makes an unparseable
        // time open on the end bound.
        Calendar c = (Calendar) mEnd.clone();
        parse(time, c);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setGravity(android.view.Gravity.CENTER);
        mYear = wheel(layout, mStart.get(Calendar.YEAR), mEnd.get(Calendar.YEAR), c.get(Calendar.YEAR));
        mMonth = wheel(layout, 1, 12, c.get(Calendar.MONTH) + 1);
        // The day wheel's maximum is the length of the opening month, for example 29 for February
        // of a leap year.
        mDay = wheel(layout, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar m = Calendar.getInstance();
                // Day 1 exists in every month, so the Calendar cannot roll into the next month
                // before the month length is read; NumberPicker pulls a day above the new maximum
                // down to it.
                m.set(mYear.getValue(), mMonth.getValue() - 1, 1);
                mDay.setMaxValue(m.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        mYear.setOnValueChangedListener(monthLength);
        mMonth.setOnValueChangedListener(monthLength);
        if (mSpecificTime) {
            mHour = wheel(layout, 0, 23, c.get(Calendar.HOUR_OF_DAY));
            mMinute = wheel(layout, 0, 59, c.get(Calendar.MINUTE));
        }
        new AlertDialog.Builder(mContext)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHandler.handle(result());
                    }
                })
                .show();
    }

    /**
     * Each call appends its wheel to the layout, so the order of the calls sets the left-to-right
     * order on screen.
     */
    private NumberPicker wheel(LinearLayout layout, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(mContext);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(mIsLoop);
        layout.addView(picker);
        return picker;
    }

    private String result() {
        Calendar c = Calendar.getInstance();
        // Clearing zeroes the seconds and milliseconds that getInstance carries over from the
        // current time, so a picked minute compares exactly against bounds parsed from
        // minute-level text.
        c.clear();
        // In date-only mode the time is midnight, so a picked date equal to the start date does
        // not count as before the start.
        c.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue(),
                mSpecificTime ? mHour.getValue() : 0, mSpecificTime ? mMinute.getValue() : 0);
        // A moment outside the range is replaced by the nearer bound, so a day picked before the
        // start returns the start itself.
        if (c.before(mStart)) {
            c = mStart;
        } else if (c.after(mEnd)) {
            c = mEnd;
        }
        return format().format(c.getTime());
    }

    private SimpleDateFormat format() {
        return new SimpleDateFormat(mSpecificTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.CHINA);
    }

    private static void parse(String text, Calendar into) {
        // The text length picks the pattern: a bare date has 10 characters, and text in the form
        // yyyy-MM-dd HH:mm has 16.
        String pattern = text != null && text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        // A null text takes the date pattern and then makes parse throw NullPointerException,
        // which is caught along with ParseException.
        try {
            into.setTime(new SimpleDateFormat(pattern, Locale.CHINA).parse(text));
        } catch (ParseException | NullPointerException e) {
            // keeps the value it had
        }
    }
}
