/*
 * Replacement span that draws its text at the surrounding paint's size times scale and re-centres
 * it vertically on the line. getSize and draw build the scaled paint the same way, so the width
 * reserved for the span matches the glyphs drawn into it.
 */
package com.priratec.hundredmetres.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

public class ScaledTextSpan extends ReplacementSpan {
    private float scale;


    public ScaledTextSpan(float scale) {
        this.scale = scale;
    }


    /**
     * Works on a copy so the paint passed in, which is shared with the rest of the text, keeps its
     * original size.
     */
    private TextPaint createScaledPaint(Paint paint) {
        TextPaint scaledPaint = new TextPaint(paint);
        scaledPaint.setTextSize(scaledPaint.getTextSize() * scale);
        return scaledPaint;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        CharSequence textToDraw = text.subSequence(start, end);
        Paint scaledPaint = createScaledPaint(paint);
        Paint.FontMetricsInt fmi = scaledPaint.getFontMetricsInt();
        String textToDrawstring = textToDraw.toString();
        // Moves the baseline so the scaled glyph box sits in the middle of the line. With y 50,
        // ascent -20, descent 5, top 20 and bottom 60, the text middle is 42 and the line middle
        // is 40, so the offset is 2 and drawing uses baseline 48.
        int middleOfText = ((y + fmi.descent) + (y + fmi.ascent)) / 2;
        int middleOfLine = (top + bottom) / 2;
        int offset = middleOfText - middleOfLine;
        canvas.drawText(textToDrawstring, x, y - offset, scaledPaint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        CharSequence textToMeasure = text.subSequence(start, end);
        // Only the width is reported, truncated to int; fm is left as passed in.
        return (int) createScaledPaint(paint).measureText(textToMeasure.toString());
    }
}
