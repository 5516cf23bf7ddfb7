/*
 * Tracks the ColorClickableSpan under the finger: ACTION_DOWN finds it with spanAt and marks it
 * pressed, and ACTION_UP or ACTION_CANCEL clears it. Each change redraws, so updateDrawState picks
 * the new color. The event then goes on to TextView, where the movement method set by fixSpanTouch
 * delivers the click.
 */
package com.priratec.hundredmetres.widget.textview

import android.content.Context
import android.graphics.Color
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView

/**
 * A TextView whose clickable spans answer taps once fixSpanTouch() has been called; a
 * ColorClickableSpan shows its pressed color while the finger is on it.
 */
class SpanTouchFixTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : TextView(context, attrs) {

    /**
     * Held from DOWN to UP or CANCEL, so the span is unpressed even if the finger has moved off
     * it.
     */
    private var pressedSpan: ColorClickableSpan? = null

    /** Call after the spanned text is set. */
    fun fixSpanTouch() {
        movementMethod = LinkMovementMethod.getInstance()
        highlightColor = Color.TRANSPARENT
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pressedSpan = spanAt(event)
                pressedSpan?.isPressed = true
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                pressedSpan?.isPressed = false
                pressedSpan = null
                invalidate()
            }
        }
        return super.onTouchEvent(event)
    }

    private fun spanAt(event: MotionEvent): ColorClickableSpan? {
        val text = text as? Spanned ?: return null
        val layout = layout ?: return null
        // Turns the touch point into layout coordinates by removing the padding and adding the
        // scroll, because the Layout measures from the text's own origin.
        val x = event.x.toInt() - totalPaddingLeft + scrollX
        val y = event.y.toInt() - totalPaddingTop + scrollY
        // spanAt returns null when the text is not Spanned, when no layout exists yet, or when no
        // ColorClickableSpan covers this character.
        val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
        return text.getSpans(offset, offset, ColorClickableSpan::class.java).firstOrNull()
    }
}
