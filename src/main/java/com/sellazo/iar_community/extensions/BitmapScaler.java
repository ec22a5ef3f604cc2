/*
 * Scales a bitmap to a given width and keeps its shape: the height is the width times the source's
 * height over width, in float and rounded, so 200 by 100 scaled to width 50 gives 50 by 25, with
 * filtering on.
 */
package com.sellazo.iar_community.extensions;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapScaler {
    /**
     * Scales to the given width and keeps the aspect ratio.
     */
    public static final Bitmap scale(Bitmap bitmap, int width) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        int height = Math.round(width * (float) bitmap.getHeight() / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
