/*
 * Date and time picker dialog built from five NumberPickers. The constructor parses the range and
 * sets the year bounds. Year and month changes call updateDays so the day wheel fits the month.
 * show preloads a time before opening, and confirm clamps the choice to the range and formats it
 * for the handler.
 */
package cn.zalvotec.device.widget.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import cn.zalvotec.device.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 公历日期（可选时分）选择对话框，范围为构造时给出的起止时间（"yyyy-MM-dd HH:mm"），
 * 确定后以 "yyyy-MM-dd HH:mm" 回调 ResultHandler
 */
public class GregorianDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * One format is used both to parse the range and initial time and to format the result.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Calendar mStart = Calendar.getInstance();
    private final Calendar mEnd = Calendar.getInstance();
    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;
    private final NumberPicker mHour;
    private final NumberPicker mMinute;
    private final AlertDialog mDialog;
    /**
     * Kept because updateDays must re-apply wrapping after changing the day range.
     */
    private boolean mIsLoop;

    public GregorianDatePicker(Context context, final ResultHandler handler, String startDate, String endDate) {
        mStart.setTime(parse(startDate));
        mEnd.setTime(parse(endDate));
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        // Only the years between the start and end dates can be chosen. Months, days, hours and
        // minutes use full ranges and are clamped on confirm.
        mYear = addPicker(row, mStart.get(Calendar.YEAR), mEnd.get(Calendar.YEAR));
        mMonth = addPicker(row, 1, 12);
        mDay = addPicker(row, 1, 31);
        mHour = addPicker(row, 0, 23);
        mMinute = addPicker(row, 0, 59);
        // One listener serves both year and month, since either can change the number of days.
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        mYear.setOnValueChangedListener(dayRange);
        mMonth.setOnValueChangedListener(dayRange);
        mDialog = new AlertDialog.Builder(context)
                .setView(row)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.handle(mFormat.format(selected().getTime()));
                    }
                })
                .create();
    }

    private static NumberPicker addPicker(LinearLayout row, int min, int max) {
        NumberPicker picker = new NumberPicker(row.getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Blocks focus on the inner text field, so values change only by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        row.addView(picker);
        return picker;
    }

    private Date parse(String time) {
        // Parsing from a ParsePosition ignores trailing text, so "2024-05-01 08:30:15" reads as
        // 08:30. Null or unparsable input falls back to the current time.
        Date date = time == null ? null : mFormat.parse(time.trim(), new ParsePosition(0));
        return date == null ? new Date() : date;
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        // Clearing removes the current time fields, so only year, month and day 1 remain.
        c.clear();
        c.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        // Example: February 2024 has 29 days, so the day wheel stops at 29.
        mDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        mDay.setWrapSelectorWheel(mIsLoop);
    }

    /** 选中的时间，超出范围时取范围的端点 */
    private Calendar selected() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months are zero-based, hence the -1. Hour and minute are included even when
        // showSpecificTime has hidden them.
        c.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue(), mHour.getValue(), mMinute.getValue());
        if (c.before(mStart)) {
            return mStart;
        }
        // Returns mStart or mEnd themselves, not copies.
        return c.after(mEnd) ? mEnd : c;
    }

    public void showSpecificTime(boolean show) {
        // Hiding only affects the display. The hidden wheels keep their values.
        mHour.setVisibility(show ? View.VISIBLE : View.GONE);
        mMinute.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setIsLoop(boolean isLoop) {
        mIsLoop = isLoop;
        for (NumberPicker picker : new NumberPicker[]{mYear, mMonth, mDay, mHour, mMinute}) {
            picker.setWrapSelectorWheel(isLoop);
        }
    }

    /** 显示对话框，初始为 time（"yyyy-MM-dd HH:mm"，多余部分忽略） */
    public void show(String time) {
        Calendar c = Calendar.getInstance();
        c.setTime(parse(time));
        mYear.setValue(c.get(Calendar.YEAR));
        mMonth.setValue(c.get(Calendar.MONTH) + 1);
        // The day range is updated before setting the day. After a February selection a later day
        // of 31 would otherwise be rejected by the old maximum of 28 or 29.
        updateDays();
        mDay.setValue(c.get(Calendar.DAY_OF_MONTH));
        mHour.setValue(c.get(Calendar.HOUR_OF_DAY));
        mMinute.setValue(c.get(Calendar.MINUTE));
        mDialog.show();
    }
}
