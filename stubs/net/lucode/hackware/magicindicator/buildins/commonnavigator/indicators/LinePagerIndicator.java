/*
 * Replacement for MagicIndicator's LinePagerIndicator (not served by any registry), written from
 * this app's calls: a rounded line at the bottom of the selected title that follows the pager.
 * Its left edge moves by the start interpolator and its right edge by the end interpolator.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line is exactly lineWidth wide, centred on the title; any other mode spans the title. */
    public static final int MODE_EXACTLY = 2;

    private int mode;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private List<Integer> colors = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private List<Rect> titleBounds = new ArrayList<>();

    public LinePagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = 3 * density;
        lineWidth = 10 * density;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public Interpolator getEndInterpolator() {
        return endInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    /** One colour per page, repeated when there are more pages than colours. */
    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }

    @Override
    public void setTitleBounds(List<Rect> bounds) {
        titleBounds = bounds;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        if (titleBounds.isEmpty()) return;
        int current = Math.max(0, Math.min(position, titleBounds.size() - 1));
        int next = Math.min(current + 1, titleBounds.size() - 1);
        float[] from = edges(titleBounds.get(current));
        float[] to = edges(titleBounds.get(next));
        line.left = from[0] + (to[0] - from[0]) * startInterpolator.getInterpolation(positionOffset);
        line.right = from[1] + (to[1] - from[1]) * endInterpolator.getInterpolation(positionOffset);
        line.bottom = getHeight();
        line.top = line.bottom - lineHeight;
        if (!colors.isEmpty()) {
            int a = colors.get(current % colors.size());
            int b = colors.get(next % colors.size());
            paint.setColor(blend(a, b, positionOffset));
        }
        invalidate();
    }

    private float[] edges(Rect title) {
        if (mode == MODE_EXACTLY) {
            float center = title.exactCenterX();
            return new float[]{center - lineWidth / 2, center + lineWidth / 2};
        }
        // MagicIndicator's MODE_WRAP_CONTENT (1) narrows the line to the title's content; this
        // stub has no such mode, so mode 1 also spans the whole title view.
        return new float[]{title.left, title.right};
    }

    private static int blend(int a, int b, float f) {
        int alpha = (int) ((a >>> 24) + ((b >>> 24) - (a >>> 24)) * f);
        int red = (int) (((a >> 16) & 0xff) + (((b >> 16) & 0xff) - ((a >> 16) & 0xff)) * f);
        int green = (int) (((a >> 8) & 0xff) + (((b >> 8) & 0xff) - ((a >> 8) & 0xff)) * f);
        int blue = (int) ((a & 0xff) + ((b & 0xff) - (a & 0xff)) * f);
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        line.bottom = h;
        line.top = h - lineHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
