package com.priratec.hundredmetres.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that writes its content description over its picture, so that a placeholder
 * picture carries its word and the word hides with the view (the invite milestones).
 */
public class LabelledImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() != null) {
            float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2f;
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f, baseline, paint);
        }
    }
}
