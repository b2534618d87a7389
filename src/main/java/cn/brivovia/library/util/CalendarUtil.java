/*
 * Both operations run synchronously through the given ContentResolver and end with exactly one
 * callback call. A SecurityException, such as one thrown without calendar permission, becomes
 * onFail with its message; other exceptions are not caught. Insert picks a calendar with
 * getCalendarId before writing, and delete matches rows by title, start and end.
 */
package cn.brivovia.library.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Adds and removes events in the device's calendar; the outcome is answered through a Callback on
 * the calling thread.
 */
public class CalendarUtil {

    public interface Callback {
        void onSuccess();

        void onFail(String message);
    }

    /**
     * Inserts the event into the first calendar of the device.
     */
    public static void insertEvent(ContentResolver resolver, long start, long end, String title, String description,
            String location, Callback callback) {
        try {
            // getCalendarId returns -1 when the query gives no cursor or no rows.
            long calendarId = getCalendarId(resolver);
            if (calendarId < 0) {
                callback.onFail("No calendar account");
                return;
            }
            ContentValues values = new ContentValues();
            // start and end are stored as DTSTART and DTEND, which the calendar provider reads as
            // epoch milliseconds.
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.DTSTART, start);
            values.put(CalendarContract.Events.DTEND, end);
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.DESCRIPTION, description);
            values.put(CalendarContract.Events.EVENT_LOCATION, location);
            // The event's time zone is the device default at the moment of insertion.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
            // The provider returns null when it could not insert the row.
            if (uri == null) {
                callback.onFail("Insert event failed");
            } else {
                callback.onSuccess();
            }
        } catch (SecurityException e) {
            callback.onFail(e.getMessage());
        }
    }

    /**
     * Deletes the events with this title, start and end.
     */
    public static void deleteEvent(ContentResolver resolver, long start, long end, String title, Callback callback) {
        try {
            // All three columns must match exactly, with start and end compared as their decimal
            // strings. Every matching event is deleted, so duplicates are removed together.
            int rows = resolver.delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.TITLE + "=? AND " + CalendarContract.Events.DTSTART + "=? AND "
                            + CalendarContract.Events.DTEND + "=?",
                    new String[]{title, String.valueOf(start), String.valueOf(end)});
            if (rows > 0) {
                callback.onSuccess();
            } else {
                callback.onFail("Event not found");
            }
        } catch (SecurityException e) {
            callback.onFail(e.getMessage());
        }
    }

    private static long getCalendarId(ContentResolver resolver) {
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            // The first row is whichever row the provider returns first, since the query gives no
            // sort order.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            // Closes the cursor on both the found and the empty path.
            cursor.close();
        }
    }
}
