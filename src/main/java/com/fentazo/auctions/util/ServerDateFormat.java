/*
 * Parses server timestamps by trying three ISO-style patterns in turn: without milliseconds, with
 * milliseconds, then with a numeric zone offset. parse returns the first successful result, or
 * null after logging a warning when all three fail. The constructor sets all three formats to UTC.
 * formatWithMilliseconds writes dates with the second pattern.
 */
package com.fentazo.auctions.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ServerDateFormat {
    private static final boolean DEBUG = false;
    public static final String TAG = ServerDateFormat.class.getSimpleName();

    /**
     * The first two patterns match a literal Z, so the time zone set through setTimeZone decides
     * how the time is read. The third pattern reads a numeric offset such as +0000 from the
     * string.
     */
    private SimpleDateFormat mDateFormatType1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    private SimpleDateFormat mDateFormatType2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    private SimpleDateFormat mDateFormatType3 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
   
    
    public ServerDateFormat() {
        setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    
    /**
     * A string with a fraction of a second fails the first pattern at the '.' where it expects Z,
     * then succeeds with the second pattern.
     */
    public Date parse(String date) {
        Date ret = null;
        

        try {
            ret = mDateFormatType1.parse(date);
        } catch (ParseException e) {

        }

        if (ret == null) {
            try {
                ret = mDateFormatType2.parse(date);
            } catch (ParseException e) {

            }
        }

        if (ret == null) {
            try {
                ret = mDateFormatType3.parse(date);
            } catch (ParseException e) {
                LogUtil.LOGW(TAG, "Error parsing both date formats. String provided = " + date);
            }
        }
        
        return ret;
    }
    
    public String formatWithMilliseconds(Date date) {
        return mDateFormatType2.format(date);
    }

    /**
     * Applies to all three formats, so parsing and formatting stay in the same zone.
     */
    public void setTimeZone(TimeZone tz) {
        mDateFormatType1.setTimeZone(tz);
        mDateFormatType2.setTimeZone(tz);
        mDateFormatType3.setTimeZone(tz);
    }
}
