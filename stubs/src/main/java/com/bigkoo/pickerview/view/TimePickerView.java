// Stands in for Android-PickerView 4.1.x (com.bigkoo.pickerview.view.TimePickerView).
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

/** One wheel for each field the type enables; the chosen date is kept inside the range. */
public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final Calendar mDate;
    private final NumberPicker[] mWheels = new NumberPicker[FIELDS.length];

    public TimePickerView(PickerOptions options) {
        super(options);
        mDate = clamp(options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance());
        for (int i = 0; i < FIELDS.length; i++) {
            if (i >= options.type.length || !options.type[i]) continue;
            final int field = FIELDS[i];
            NumberPicker wheel = addWheel();
            mWheels[i] = wheel;
            if (field == Calendar.YEAR) {
                wheel.setMinValue(options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900);
                wheel.setMaxValue(options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100);
            } else {
                // Months, days and times always span their full range here, and the chosen date is
                // only clamped to the range when it is reported; the library narrows these wheels
                // in the range's first and last year.
                wheel.setMinValue(field == Calendar.MONTH || field == Calendar.DAY_OF_MONTH ? 1 : 0);
                wheel.setMaxValue(field == Calendar.MONTH ? 12 : field == Calendar.HOUR_OF_DAY ? 23 : 59);
            }
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> set(field, newVal));
        }
        showDate();
    }

    private Calendar clamp(Calendar date) {
        if (mOptions.startDate != null && date.before(mOptions.startDate)) date.setTimeInMillis(mOptions.startDate.getTimeInMillis());
        if (mOptions.endDate != null && date.after(mOptions.endDate)) date.setTimeInMillis(mOptions.endDate.getTimeInMillis());
        return date;
    }

    /** Sets one field; a day past the new month's end becomes its last day. */
    private void set(int field, int wheelValue) {
        int day = mDate.get(Calendar.DAY_OF_MONTH);
        mDate.set(Calendar.DAY_OF_MONTH, 1);
        mDate.set(field, field == Calendar.MONTH ? wheelValue - 1 : wheelValue);
        if (field != Calendar.DAY_OF_MONTH) {
            mDate.set(Calendar.DAY_OF_MONTH, Math.min(day, mDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        showDate();
    }

    private void showDate() {
        for (int i = 0; i < FIELDS.length; i++) {
            if (mWheels[i] == null) continue;
            if (FIELDS[i] == Calendar.DAY_OF_MONTH) mWheels[i].setMaxValue(mDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            int value = mDate.get(FIELDS[i]);
            mWheels[i].setValue(FIELDS[i] == Calendar.MONTH ? value + 1 : value);
        }
    }

    @Override
    public void returnData() {
        if (mOptions.timeSelectListener != null) {
            mOptions.timeSelectListener.onTimeSelect(clamp((Calendar) mDate.clone()).getTime(), mClickView);
        }
    }
}
