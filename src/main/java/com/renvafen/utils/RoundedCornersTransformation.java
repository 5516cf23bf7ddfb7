/*
 * Glide transformation that redraws a bitmap through a shader into a bitmap of the same size with
 * all corners rounded, then paints the chosen corners square again. getId supplies the text Glide
 * caches the result under, and it differs for each radius and corner combination.
 */
package com.renvafen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Rounds a bitmap's corners by a radius in pixels; corners left out stay square. */
public class RoundedCornersTransformation extends BitmapTransformation {
    /**
     * Corner radius in bitmap pixels, used as both the x and y radius and as the side of the
     * squaring rectangles.
     */
    private final int radius;
    private final boolean topLeft, topRight, bottomLeft, bottomRight;

    public RoundedCornersTransformation(Context context, int radius) {
        this(context, radius, true, true, true, true);
    }

    public RoundedCornersTransformation(Context context, int radius, boolean topLeft, boolean topRight,
                                        boolean bottomLeft, boolean bottomRight) {
        super(context);
        this.radius = radius;
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // The output keeps the source's size; outWidth and outHeight are not used.
        int width = source.getWidth();
        int height = source.getHeight();
        // Reuses a pooled bitmap of that size when Glide has one, otherwise allocates a new one.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source's own pixels, so each shape drawn with this paint copies
        // the image instead of filling with a colour.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Square off the corners that are not rounded.
        if (!topLeft) canvas.drawRect(0, 0, radius, radius, paint);
        // Each square is radius by radius at its corner: with a width of 200 and a radius of 20,
        // the top-right square covers x 180 to 200 and y 0 to 20, restoring the corner that the
        // round rect cut away.
        if (!topRight) canvas.drawRect(width - radius, 0, width, radius, paint);
        if (!bottomLeft) canvas.drawRect(0, height - radius, radius, height, paint);
        if (!bottomRight) canvas.drawRect(width - radius, height - radius, width, height, paint);
        return result;
    }

    @Override
    public String getId() {
        // The four flags print as joined booleans, for example truetruefalsefalse for rounded top
        // corners only, so each corner set gets its own cache entry.
        return "RoundedCornersTransformation(radius=" + radius + ", corners=" + topLeft + topRight
                + bottomLeft + bottomRight + ")";
    }
}
