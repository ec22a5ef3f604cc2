/*
 * Converts dimension resources from pixels to dp by dividing by the display density, so 48 px at
 * density 2.0 gives 24 dp; getDimensionSize rounds that to an int, so 24.5 becomes 25.
 */
package com.sellazo.iar_community.extensions;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

/**
 * Gives dimensions in dp, the unit of the widget's size options.
 */
public final class ResourceUtils {
    public static final float getDimension(Context context, int id) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context.getResources().getDimension(id) / context.getResources().getDisplayMetrics().density;
    }

    public static final int getDimensionSize(Context context, int id) {
        return Math.round(getDimension(context, id));
    }
}
