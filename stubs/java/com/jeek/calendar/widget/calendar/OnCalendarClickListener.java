/*
 * Stand-in for the jeek calendar library (com.jeek.calendar.widget.calendar, not served by a
 * registry): the listener a month or week calendar reports to. Months are 0-based, as in
 * java.util.Calendar.
 */
package com.jeek.calendar.widget.calendar;

public interface OnCalendarClickListener {

    /** A day was tapped. */
    void onClickDate(int year, int month, int day);

    /** The pager moved to another page; the date is the day now selected on it. */
    void onPageChange(int year, int month, int day);
}
