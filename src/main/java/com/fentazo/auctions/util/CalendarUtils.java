/*
 * Opens the device calendar's event editor prefilled with a title, note, start time and end time,
 * and shows a toast if no app can handle the request.
 */
package com.fentazo.auctions.util;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;

public class CalendarUtils {

    public static final String TAG = CalendarUtils.class.getSimpleName();

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void launchCalendarEvent(Context context, Date startDate, long durationMsec,
            String title, String note) {

        // A duration of zero or less falls back to the default. For example, a default of 2 gives
        // an end 7,200,000 ms after the start.
        long startTimeMsec = startDate.getTime();
        // fall back to the tenant's default duration (in hours) when none is given
        long endTimeMsec = startTimeMsec
                + (durationMsec <= 0
                        ? 3600000 * TenantBuildRules.getInstance().getEventDefaultDuration()
                        : durationMsec);

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        // The event details are attached only when Utils.isICS() is true; otherwise the editor
        // opens with no prefilled fields.
        if (Utils.isICS()) {
            intent.putExtra(Events.TITLE, title);
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTimeMsec);
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTimeMsec);
            intent.putExtra(Events.ALL_DAY, false);
            intent.putExtra(Events.DESCRIPTION, note);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Failed to find Calendar app:" + e);
            Toast.makeText(context, "Oops, sorry, we're unable to launch the Calendar app...",
                    Toast.LENGTH_SHORT).show();
        }
    }

}
