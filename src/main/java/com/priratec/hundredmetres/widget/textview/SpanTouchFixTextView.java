package com.priratec.hundredmetres.widget.textview;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/** A TextView whose clickable spans react to taps, showing their pressed colour while touched. */
public class SpanTouchFixTextView extends TextView {
    private ColorClickableSpan pressedSpan;

    public SpanTouchFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Call after setting the spanned text. */
    public void fixSpanTouch() {
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getText() instanceof Spannable) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressedSpan = spanAt(event);
                if (pressedSpan != null) pressedSpan.setPressed(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (pressedSpan != null) pressedSpan.setPressed(false);
                pressedSpan = null;
            }
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    private ColorClickableSpan spanAt(MotionEvent event) {
        Layout layout = getLayout();
        if (layout == null) return null;
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        ColorClickableSpan[] spans = ((Spannable) getText()).getSpans(offset, offset, ColorClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
