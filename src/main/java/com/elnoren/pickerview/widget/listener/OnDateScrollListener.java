package com.elnoren.pickerview.widget.listener;

/** Told when a wheel of the date picker is scrolled; the month is 1-based. */
public interface OnDateScrollListener {
    void onYearChanged(int year);

    void onMonthChanged(int month);

    void onDayChanged(int day);
}
