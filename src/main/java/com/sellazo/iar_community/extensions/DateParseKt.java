/*
 * Parses text with a caller-supplied SimpleDateFormat pattern under Locale.US. It returns null
 * instead of throwing when ParseException signals that the text does not match.
 */
package com.sellazo.iar_community.extensions;

import kotlin.jvm.internal.Intrinsics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateParseKt {
    public static final Date parseDate(String text, String format) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        Intrinsics.checkNotNullParameter(format, "format");
        try {
            return new SimpleDateFormat(format, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
