/*
 * A Picasso transformation that redraws a bitmap with rounded corners. The source is painted
 * through a clamped BitmapShader into a new ARGB_8888 bitmap of the same size, clipped by a round
 * rectangle of the configured radius.
 */
package com.sellazo.iar_community.transformations;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

import kotlin.jvm.internal.Intrinsics;

public final class RoundedCornersTransformation implements Transformation {
    private final int radius;

    public RoundedCornersTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    public String key() {
        return "RoundedCorners";
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "source");
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Antialiasing smooths the curved edges. With no shader matrix, source pixels map
        // one-to-one onto the equally sized output.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(createBitmap).drawRoundRect(new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight()), this.radius, this.radius, paint);
        // Picasso expects a transformation that returns a new bitmap to recycle the input it was
        // given.
        if (bitmap != createBitmap) {
            bitmap.recycle();
        }
        Intrinsics.checkNotNullExpressionValue(createBitmap, "output");
        return createBitmap;
    }
}
