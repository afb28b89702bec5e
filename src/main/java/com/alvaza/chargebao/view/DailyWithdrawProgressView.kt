/*
 * Horizontal pill-shaped progress bar. updateProgress stores current/total as a clamped fraction
 * and requests a redraw. onDraw paints the full track and then the filled part over it.
 */
package com.alvaza.chargebao.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.alvaza.wifi.pal.R

class DailyWithdrawProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.daily_withdraw_track_color) }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.daily_withdraw_amount_text_color) }
    private val rect = RectF()

    var fraction = 0f
        private set

    fun updateProgress(current: Int, total: Int) {
        // A total of 0 or less shows nothing filled. 150 of 300 gives 0.5, and 400 of 300 is
        // clamped to 1.
        fraction = if (total <= 0) 0f else (current.toFloat() / total).coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A radius of half the height makes both ends round.
        val r = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, r, r, trackPaint)
        // The same rect is reused and shrunk to the filled width, so onDraw allocates nothing.
        rect.right = width * fraction
        // Nothing is drawn when the fill has zero width.
        if (rect.right > 0) canvas.drawRoundRect(rect, r, r, progressPaint)
    }
}
