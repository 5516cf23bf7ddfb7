package com.priratec.hundredmetres.widget.textview;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable text range drawn in one colour, and in another while pressed, without underline.
 * A {@link SpanTouchFixTextView} sets the pressed state.
 */
public abstract class ColorClickableSpan extends ClickableSpan {
    private final int color;
    private final int pressedColor;
    private boolean pressed;

    public ColorClickableSpan(int color, int pressedColor) {
        this.color = color;
        this.pressedColor = pressedColor;
    }

    public abstract void onSpanClick(View widget);

    void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void onClick(View widget) {
        onSpanClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(pressed ? pressedColor : color);
        paint.setUnderlineText(false);
    }
}
