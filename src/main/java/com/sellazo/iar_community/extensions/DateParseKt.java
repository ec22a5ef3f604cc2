package com.sellazo.iar_community.extensions;

import j.z.d.i_2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateParseKt {
    /**
     * Returns null, not an exception, when the text does not match. Text left over after a valid
     * leading date is ignored.
     */
    public static final Date parseDate(String text, String format) {
        i_2.e(text, "<this>");
        i_2.e(format, "format");
        try {
            return new SimpleDateFormat(format, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
