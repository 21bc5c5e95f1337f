package com.meltezo.xinwenzhuan.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.meltezo.xinwenzhuan.application.App;
import com.galriria.base.helper.Pref;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Puts the daily stock reminder into the device calendar (the page's "addSchedule" call, after the
 * calendar permission is granted).
 */
public class CalendarReminderHelper {

    static final String STOCK_REMINDER_TITLE = "淘金号：看股市行情领金币";

    /**
     * Adds a 30-minute event at 9:30, from the next day on, repeated daily, with a reminder at its
     * start, to the first calendar of the device. Once added, Pref "stock_remind_added" is true and
     * the page no longer offers the reminder. Without a calendar nothing is added.
     */
    public static void addStockReminder() {
        ContentResolver resolver = App.instance().getContentResolver();
        long calendarId = -1;
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                calendarId = cursor.getLong(0);
            }
            cursor.close();
        }
        if (calendarId < 0) {
            return;
        }

        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, 1);
        start.set(Calendar.HOUR_OF_DAY, 9);
        start.set(Calendar.MINUTE, 30);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, STOCK_REMINDER_TITLE);
        event.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
        event.put(CalendarContract.Events.DURATION, "PT30M");
        event.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (eventUri == null) {
            return;
        }

        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
        reminder.put(CalendarContract.Reminders.MINUTES, 0);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);

        Pref.edit().putBoolean("stock_remind_added", true).apply();
    }
}
