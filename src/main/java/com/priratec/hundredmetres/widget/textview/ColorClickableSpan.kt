package com.priratec.hundredmetres.widget.textview

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A clickable span drawn in color, or in pressedColor while a SpanTouchFixTextView holds it
 * pressed; never underlined. A click calls onSpanClick.
 */
abstract class ColorClickableSpan(private val color: Int, private val pressedColor: Int) : ClickableSpan() {

    var isPressed = false

    abstract fun onSpanClick(widget: View)

    override fun onClick(widget: View) {
        onSpanClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = if (isPressed) pressedColor else color
        ds.isUnderlineText = false
    }
}
