/*
 * Fills five NumberPickers found in the given view with labelled ranges, keeps the day picker's
 * range matched to the chosen year and month, and reads the picked values back as text. Callers
 * construct it first, which decides which pickers show, then call an initDateTimePicker overload
 * to set values, then read getTime or getDayTime. Changes to the year or month re-range the day
 * picker through updateDays.
 */
package cn.lanvevia.yxtea.widget.time;

import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

import cn.lanvevia.yxtea.R;

/**
 * Drives the pickers of R.layout.timepicker (year, month, day, hour, min).
 */
public class WheelMain {
    private static final int START_YEAR = 1900, END_YEAR = 2100;

    /**
     * Screen height, set by callers. NumberPicker sizes its own text, so it is not needed here.
     */
    public int screenheight;

    private NumberPicker wv_year, wv_month, wv_day, wv_hours, wv_mins;
    /**
     * Decides only whether getTime appends the hour and minute; the pickers' visibility is set
     * once, in the constructor.
     */
    private boolean hasSelectTime;

    /**
     * Date only: the hour and minute pickers are hidden.
     */
    public WheelMain(View view) {
        this(view, false);
    }

    /**
     * Date, and hour and minute when hasSelectTime.
     */
    public WheelMain(View view, boolean hasSelectTime) {
        this(view, hasSelectTime, false);
    }

    /**
     * With onlyTime the year, month and day pickers are hidden.
     */
    public WheelMain(View view, boolean hasSelectTime, boolean onlyTime) {
        this.hasSelectTime = hasSelectTime;
        wv_year = (NumberPicker) view.findViewById(R.id.year);
        wv_month = (NumberPicker) view.findViewById(R.id.month);
        wv_day = (NumberPicker) view.findViewById(R.id.day);
        wv_hours = (NumberPicker) view.findViewById(R.id.hour);
        wv_mins = (NumberPicker) view.findViewById(R.id.min);
        setRange(wv_year, START_YEAR, END_YEAR, "年");
        setRange(wv_month, 1, 12, "月");
        setRange(wv_day, 1, 31, "日");
        setRange(wv_hours, 0, 23, "时");
        setRange(wv_mins, 0, 59, "分");
        // Only changes to the year or month re-range the days; the day, hour and minute pickers
        // carry no listener.
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        wv_year.setOnValueChangedListener(dayRange);
        wv_month.setOnValueChangedListener(dayRange);
        if (!hasSelectTime) {
            wv_hours.setVisibility(View.GONE);
            wv_mins.setVisibility(View.GONE);
        }
        // With onlyTime and without hasSelectTime, all five pickers end up hidden.
        if (onlyTime) {
            wv_year.setVisibility(View.GONE);
            wv_month.setVisibility(View.GONE);
            wv_day.setVisibility(View.GONE);
        }
    }

    /**
     * month is 0-based, as in Calendar.
     */
    public void initDateTimePicker(int year, int month, int day) {
        initDateTimePicker(year, month, day, 0, 0);
    }

    public void initDateTimePicker(int year, int month, int day, int h, int m) {
        wv_year.setValue(year);
        // The month goes first and updateDays next, so the day range fits the new month before the
        // day is set. For 2016 and month 1 (February) the days become 1 to 29, then day 29 is set.
        wv_month.setValue(month + 1);
        updateDays();
        wv_day.setValue(day);
        initDateTimePicker(h, m);
    }

    public void initDateTimePicker(int h, int m) {
        wv_hours.setValue(h);
        wv_mins.setValue(m);
    }

    /**
     * "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" with time.
     */
    public String getTime() {
        String date = String.format(Locale.CHINA, "%04d-%02d-%02d",
                wv_year.getValue(), wv_month.getValue(), wv_day.getValue());
        if (hasSelectTime) {
            date += String.format(Locale.CHINA, " %02d:%02d", wv_hours.getValue(), wv_mins.getValue());
        }
        return date;
    }

    /**
     * "HH:mm:ss"; seconds are always 00.
     */
    public String getDayTime() {
        return String.format(Locale.CHINA, "%02d:%02d:00", wv_hours.getValue(), wv_mins.getValue());
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear drops the current date and time so only the fields set here count; day 1 keeps a
        // short month from rolling over into the next one.
        calendar.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The chosen day is kept where it fits and capped otherwise: day 31 becomes 30 when April
        // is picked.
        int day = Math.min(wv_day.getValue(), max);
        setRange(wv_day, 1, max, "日");
        wv_day.setValue(day);
    }

    private static void setRange(NumberPicker picker, int min, int max, String unit) {
        String[] values = new String[max - min + 1];
        for (int i = min; i <= max; i++) {
            // Labels are zero-padded below 10 and get the unit appended: 9 gives 09日, 12 gives
            // 12月.
            values[i - min] = (i < 10 ? "0" + i : String.valueOf(i)) + unit;
        }
        // The old labels, sized for the old range, are dropped before the bounds change; the new
        // ones go on once min and max match their count.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(values);
    }
}
