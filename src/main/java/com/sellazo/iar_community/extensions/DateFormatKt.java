/*
 * Formats a Date with a caller-supplied SimpleDateFormat pattern. It builds a new formatter on
 * each call, using Locale.US so month and day names do not follow the device locale.
 */
package com.sellazo.iar_community.extensions;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatKt {
    public static final String format(Date date, String format) {
        Intrinsics.checkNotNullParameter(date, "<this>");
        Intrinsics.checkNotNullParameter(format, "format");
        String formatted = new SimpleDateFormat(format, Locale.US).format(date);
        Intrinsics.checkNotNullExpressionValue(formatted, "formatter.format(this)");
        return formatted;
    }
}
