/*
 * Shows year, month and day NumberPicker wheels bounded by a start and an end date. The Builder
 * collects the range, the initial date, colors, label style and listeners. build() inflates the
 * layout, hands the three wheels to WheelTime, styles the title and buttons, then applies the
 * initial date. WheelTime holds all the date logic: it fits the day wheel to the month's length,
 * pulls a scrolled date back into the range and reports each scroll. Submit dismisses the dialog
 * and passes WheelTime's date to the select listener, while cancel only dismisses it.
 */
package com.elnoren.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.pickerview.widget.listener.OnDateScrollListener;

import java.util.Calendar;
import java.util.Date;

/** A year-month-day picker on three wheels, within a range of dates, shown as a dialog. */
public class TimePickerView extends Dialog {
    /**
     * Created in the constructor before either button can be tapped, and kept for the dialog's
     * whole life.
     */
    private final WheelTime wheelTime;

    private TimePickerView(final Builder b) {
        super(b.context);
        // The no-title feature must be requested before setContentView, because Android fixes
        // window features once content is set and throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pickerview_time);
        // WheelTime reads b.start and b.end at once, so setRangeDate must be called before build()
        // or construction fails with a NullPointerException.
        wheelTime = new WheelTime(b, (NumberPicker) findViewById(R.id.year), (NumberPicker) findViewById(R.id.month), (NumberPicker) findViewById(R.id.day));
        TextView title = findViewById(R.id.tvPickerTitle);
        title.setText(b.titleText);
        title.setTextColor(b.titleColor);
        TextView cancel = findViewById(R.id.btnPickerCancel);
        cancel.setTextColor(b.cancelColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView submit = findViewById(R.id.btnPickerSubmit);
        submit.setTextColor(b.submitColor);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The date is read after dismiss, but the wheels keep their values, so the
                // listener gets the date shown when the button was tapped.
                b.listener.onTimeSelect(wheelTime.getDate(), v);
            }
        });
        // With labelCenter the fixed label views beside the wheels are shown and the formatter
        // adds nothing; without it those views are removed and each value carries its own label.
        for (int id : new int[]{R.id.yearLabel, R.id.monthLabel, R.id.dayLabel}) {
            findViewById(id).setVisibility(b.labelCenter ? View.VISIBLE : View.GONE);
        }
        ((LinearLayout) findViewById(R.id.wheels)).setGravity(b.gravity);
        // Without the dialog style the window sits at the bottom, full screen width, with a height
        // that fits its content.
        if (!b.dialog) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Runs last, after the wheel ranges exist, so the initial date lands within them.
        setDate(b.date);
    }

    public void setDate(Calendar date) {
        wheelTime.setDate(date);
    }

    public WheelTime getWheelTime() {
        return wheelTime;
    }

    /** The three wheels; month is 1-based. */
    public static class WheelTime implements NumberPicker.OnValueChangeListener {
        /**
         * Kept for the range bounds and the scroll listener, both of which are read on every
         * change.
         */
        private final Builder b;
        private final NumberPicker year, month, day;

        WheelTime(Builder b, NumberPicker year, NumberPicker month, NumberPicker day) {
            this.b = b;
            this.year = year;
            this.month = month;
            this.day = day;
            // The year wheel spans exactly the years of the range. Months always run from 1 to 12,
            // and the day maximum is set later by updateDays.
            year.setMinValue(b.start.get(Calendar.YEAR));
            year.setMaxValue(b.end.get(Calendar.YEAR));
            month.setMinValue(1);
            month.setMaxValue(12);
            day.setMinValue(1);
            String[] labels = {b.context.getString(R.string.picker_year), b.context.getString(R.string.picker_month), b.context.getString(R.string.picker_day)};
            NumberPicker[] wheels = {year, month, day};
            for (int i = 0; i < 3; i++) {
                // Each formatter captures its own label. When labelCenter shows separate labels
                // the label is empty, so month value 5 displays as "5"; otherwise it displays as 5
                // followed by the month label.
                final String label = b.labelCenter ? "" : labels[i];
                wheels[i].setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return value + label;
                    }
                });
                wheels[i].setWrapSelectorWheel(b.cyclic);
                // One listener object serves all three wheels and tells them apart by the picker
                // it is passed.
                wheels[i].setOnValueChangedListener(this);
            }
        }

        public int getMonth() {
            return month.getValue();
        }

        Date getDate() {
            Calendar c = Calendar.getInstance();
            // clear() zeroes the time fields, so the result is local midnight of the chosen day.
            // The wheel holds a 1-based month while Calendar wants a 0-based one, hence the minus
            // one.
            c.clear();
            c.set(year.getValue(), month.getValue() - 1, day.getValue());
            return c.getTime();
        }

        void setDate(Calendar date) {
            year.setValue(date.get(Calendar.YEAR));
            month.setValue(date.get(Calendar.MONTH) + 1);
            // The day maximum has to follow the new month before the day is set, so that the wheel
            // accepts every day of the target month.
            updateDays();
            day.setValue(date.get(Calendar.DAY_OF_MONTH));
        }

        private void updateDays() {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year.getValue(), month.getValue() - 1, 1);
            // The maximum is taken from the first day of the chosen month: month 2 gives 29 in a
            // leap year and 28 otherwise. After a month or year change, the day wheel therefore
            // never offers a day that month lacks.
            day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        }

        /** A scrolled wheel: the days follow the month, the date stays in range, the listener hears. */
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Recomputing the days first stops getDate from building a day past the month's end,
            // which the lenient Calendar would roll into the next month.
            updateDays();
            // A date before start resets all three wheels to start, and a date after end resets
            // them to end, so the listener below only sees values within the range.
            if (getDate().before(b.start.getTime())) {
                setDate(b.start);
            } else if (getDate().after(b.end.getTime())) {
                setDate(b.end);
            }
            // The range check runs even without a scroll listener; only the notification is
            // optional.
            if (b.scrollListener == null) {
                return;
            }
            // The listener receives the value after any snapping, which may differ from newVal.
            if (picker == year) {
                b.scrollListener.onYearChanged(year.getValue());
            } else if (picker == month) {
                b.scrollListener.onMonthChanged(month.getValue());
            } else {
                b.scrollListener.onDayChanged(day.getValue());
            }
        }
    }

    public enum Type {YEAR_MONTH_DAY}

    /**
     * Called once per submit, after the dialog is dismissed, with local midnight of the chosen
     * day.
     */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean cyclic;
        private Calendar start, end;
        /**
         * Defaults to the current date when setDate is never called.
         */
        private Calendar date = Calendar.getInstance();
        private boolean labelCenter;
        private boolean dialog;
        /**
         * Wheel gravity defaults to centered, the title to black and both buttons to blue.
         */
        private int gravity = Gravity.CENTER;
        private String titleText;
        private int titleColor = Color.BLACK, submitColor = Color.BLUE, cancelColor = Color.BLUE;
        private OnDateScrollListener scrollListener;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Whether the wheels wrap around. */
        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        /**
         * Both bounds are kept as given and read again on every scroll, so later changes to these
         * Calendar objects move the range.
         */
        public Builder setRangeDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /** true: one label beside each wheel; false: the label after every value. */
        public Builder setLabelCenter(boolean labelCenter) {
            this.labelCenter = labelCenter;
            return this;
        }

        /** true: a floating dialog; false: a full-width panel at the bottom. */
        public Builder setDialog(boolean dialog) {
            this.dialog = dialog;
            return this;
        }

        /** The gravity of the wheels in the picker. */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        /** Year, month and day wheels, the one type there is. */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setOnDateScrollListener(OnDateScrollListener scrollListener) {
            this.scrollListener = scrollListener;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
