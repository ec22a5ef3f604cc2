package com.sellazo.iar_community.extensions;

import j.z.d.i_2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatKt {
    /**
     * Builds a new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.US
     * keeps month names and digits the same on every device.
     */
    public static final String format(Date date, String format) {
        i_2.e(date, "<this>");
        i_2.e(format, "format");
        String formatted = new SimpleDateFormat(format, Locale.US).format(date);
        i_2.d(formatted, "formatter.format(this)");
        return formatted;
    }
}
