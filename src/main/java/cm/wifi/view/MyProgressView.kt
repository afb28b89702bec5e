/*
 * Draws a ring-style progress indicator: a translucent back arc and a white foreground arc on the
 * same oval, both stroked 25dp wide. The start angle and back-arc sweep come from styled
 * attributes, with 120 and 300 as defaults. onMeasure fits the oval into the view, and setAngle
 * changes the foreground sweep and triggers a redraw.
 */
package cm.wifi.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.core.DensityUtil
import com.alvaza.wifi.pal.R
import kotlin.math.min

class MyProgressView(context: Context?, attributeSet: AttributeSet?) : View(context, attributeSet) {

    var mWidth = 0

    var mHeight = 0
    var mRect: RectF = RectF()

    var mPaint = Paint()
    private val backPaint = Paint()
    /**
     * Nullable because the attributes are read only when a context is given; onDraw fills in the
     * defaults if they are still null.
     */
    private var startAngle: Float? = null
    private var endAngle: Float? = null
    /**
     * The foreground sweep in degrees. It stays 0 until setAngle is called, so at first only the
     * back arc is visible.
     */
    private var sweepAngle: Float = 0f
    var mRadius: Int = 0

    init {

        val array = context?.obtainStyledAttributes(attributeSet, R.styleable.MyProgressView)
        startAngle = array?.getFloat(R.styleable.MyProgressView_myStartAngle, 120f)
        endAngle = array?.getFloat(R.styleable.MyProgressView_myEndAngle, 300f)

        array?.recycle()



        mPaint.color = Color.WHITE
        mPaint.strokeWidth = DensityUtil.dpToPx(context, 25f)
        mPaint.flags = Paint.ANTI_ALIAS_FLAG
        mPaint.style = Paint.Style.STROKE


        backPaint.color = Color.parseColor("#88FFFFFF")
        // Uses the same width as the foreground so the two arcs overlap exactly.
        backPaint.strokeWidth = mPaint.strokeWidth
        backPaint.flags = Paint.ANTI_ALIAS_FLAG
        backPaint.style = Paint.Style.STROKE

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)


        mPaint.setColor(Color.WHITE)
        if (startAngle == null) {
            startAngle = 120f
        }
        if (endAngle == null) {
            endAngle = 300f
        }
        canvas.drawArc(mRect, startAngle!!, sweepAngle, false, mPaint)

        // endAngle is passed as the sweep length, not as an end point. With the defaults, the back
        // arc starts at 120 degrees and sweeps 300 degrees.
        endAngle?.toFloat()?.let { canvas.drawArc(mRect, startAngle!!, it, false, backPaint) }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        mHeight = MeasureSpec.getSize(heightMeasureSpec)

        val max = mPaint.strokeWidth

        // Example: a 400x300 view with a 50px stroke gives radius 150 and a rect of (100, 50, 300,
        // 250), which is a 200px circle centred in the view.
        mRadius = min(mWidth, mHeight) / 2
        mRect.set(
            mWidth / 2 - mRadius + max,
            mHeight / 2 - mRadius + max,
            mWidth / 2 + mRadius - max,
            mHeight / 2 + mRadius - max
        )

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    fun setAngle(angle: Float) {

        // Adds 20 degrees, so setAngle(100) draws a 120-degree arc and setAngle(0) still shows a
        // 20-degree stub.
        sweepAngle = angle + 20
        invalidate()
    }
}
