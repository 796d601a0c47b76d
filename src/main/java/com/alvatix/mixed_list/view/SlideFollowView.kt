/*
 * Draws a pill-shaped follow button as a thick round-capped line whose length follows a progress
 * value, and draws the label only at full progress. followAndHide switches at once to the inactive
 * text and colors at full length, then a handler runs hide one second later, which animates
 * progress down to 0. followWithAnimation switches to the active look and show animates progress
 * up to 1. One shared ValueAnimator serves both directions, and a state flag makes hide and show
 * return while another animation owns it. AnimationListener reports each stage.
 */
package com.alvatix.mixed_list.view

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnticipateInterpolator
import app.R
import android.animation.AnimatorListenerAdapter

class SlideFollowView : View {
    /**
     * Pixel widths of each label's bounds, filled by onMeasure; onDraw sizes the bar from the
     * width of whichever label is current.
     */
    private var activeTextWidth = 0
    private var inactiveTextWidth = 0
    private var maxTextWidth = 0
    private var paddingTop = 0F
    private var paddingBottom = 0F
    private var paddingLeft = 0F
    private var paddingRight = 0F
    /**
     * Fraction of the bar drawn: 0 gives no bar, 1 gives the full bar plus the label; written by
     * the animator and by the follow methods.
     */
    private var progress = 0F
    /**
     * Measured size in pixels, kept so onDraw can reuse it; height also serves as stroke width and
     * as twice the end-circle radius.
     */
    private var width = 0F
    private var height = 0F
    private var textHeight = 0

    private var animationListener: AnimationListener? = null

    /**
     * 0 while idle; show sets 1 and hide sets 2 until their animation ends, and both return at
     * once unless this is 0.
     */
    private var state: Int = 0

    private val linePaint: Paint = Paint()

    private val textPaint: Paint = Paint()

    private val textBounds = Rect()

    private var activeText = "+ Follow"
    private var inactiveText = " Following"
    private var textSize = 11F
    private var activeTextColor = Color.BLACK
    private var inactiveTextColor = Color.BLACK
    private var activeBackgroundColor = Color.BLUE
    private var inactiveBackgroundColor = Color.BLUE

    /**
     * Selects the text and colors onDraw uses: true for activeText, false for inactiveText.
     */
    private var isActive = true

    /**
     * Always runs 0 to 1; hide and show each swap in their own listeners, duration and
     * interpolator before starting.
     */
    private val animator = ValueAnimator.ofFloat(0F, 1F)
    private val anticipateInterpolator = AnticipateInterpolator()
    private val accelerateInterpolator = AccelerateInterpolator()

    /**
     * Bound to the constructing thread's looper; the runnables are fields so removeCallbacks
     * matches the very instances that were posted.
     */
    private val handler = Handler()
    private val hideRunnable = HideRunnable(this)

    private val showRunnable = ShowRunnable(this)

    /**
     * Resets state to 0 on end or cancel; it is added once in readAttributes, and the
     * removeAllListeners calls in hide and show drop it with the rest.
     */
    private val resetListener = AnimatorResetListener(this)

    constructor(context: Context) : super(context) {
        readAttributes(null)
    }

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        readAttributes(set)
    }

    constructor(context: Context, set: AttributeSet?, i: Int) : super(context, set, i) {
        readAttributes(set)
    }

    @SuppressLint("ResourceType")
    private fun readAttributes(set: AttributeSet?) {
        // line paint
        linePaint.isAntiAlias = true
        linePaint.strokeCap = Paint.Cap.ROUND
        linePaint.style = Paint.Style.FILL
        linePaint.color = activeBackgroundColor
        linePaint.isDither = true
        // text paint
        textPaint.isAntiAlias = true
        textPaint.style = Paint.Style.FILL
        textPaint.color = inactiveTextColor
        textPaint.isDither = true

        animator.addListener(resetListener)

        // Without an attribute set the field defaults stay and the paints keep only the settings
        // above.
        if (set == null) {
            return
        }

        val typedArray = context.obtainStyledAttributes(set, R.styleable.SlideFollowView)
        // getDimension returns pixels, so the 11F fallback is 11 pixels.
        textSize = typedArray.getDimension(R.styleable.SlideFollowView_slv_text_size, 11F)
        activeText = typedArray.getString(R.styleable.SlideFollowView_slv_text_active) ?: activeText
        inactiveText = typedArray.getString(R.styleable.SlideFollowView_slv_text_in_active) ?: inactiveText
        activeTextColor = typedArray.getColor(R.styleable.SlideFollowView_slv_text_color_active, Color.BLACK)
        inactiveTextColor = typedArray.getColor(R.styleable.SlideFollowView_slv_text_color_in_active, Color.BLACK)

        // Indexes 0 to 3 below follow the order of PADDING_ATTRS: left, top, right, bottom.
        val paddingTypedArray = context.obtainStyledAttributes(set, PADDING_ATTRS)
        paddingLeft = paddingTypedArray.getDimension(0, 0F)
        paddingRight = paddingTypedArray.getDimension(2, 0F)
        paddingTop = paddingTypedArray.getDimension(1, 0F)
        paddingBottom = paddingTypedArray.getDimension(3, 0F)
        activeBackgroundColor = typedArray.getColor(R.styleable.SlideFollowView_slv_background_color_active, Color.BLUE)
        inactiveBackgroundColor = typedArray.getColor(R.styleable.SlideFollowView_slv_background_color_in_active, Color.BLUE)

        typedArray.recycle()
        paddingTypedArray.recycle()

        textPaint.textSize = textSize

    }

    fun setAnimationListener(listener: AnimationListener?) {
        animationListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // get the text's width
        textPaint.getTextBounds(activeText, 0, activeText.length, textBounds)
        activeTextWidth = textBounds.width()
        textPaint.getTextBounds(inactiveText, 0, inactiveText.length, textBounds)
        inactiveTextWidth = textBounds.width()
        maxTextWidth = if (inactiveTextWidth > activeTextWidth) inactiveTextWidth else activeTextWidth

        // textBounds was last filled by inactiveText, so textHeight comes from that label's
        // bounds.
        textHeight = textBounds.height()

        // Get the mode of height
        val heightVal = MeasureSpec.getSize(heightMeasureSpec).toFloat()
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // EXACTLY takes the parent's height; AT_MOST caps text height plus vertical padding, e.g.
        // text 12 with padding 4 and 4 under a limit of 18 gives 18; UNSPECIFIED uses the uncapped
        // sum.
        when (heightMode) {
            MeasureSpec.EXACTLY -> {
                height = heightVal
            }
            MeasureSpec.AT_MOST -> {
                height = textHeight + paddingTop + paddingBottom
                height = if (height > heightVal) heightVal else height
            }
            MeasureSpec.UNSPECIFIED -> {
                height = textHeight + paddingTop + paddingBottom
            }
        }
        // measured width
        width = measureWidth(maxTextWidth, height)

        val measuredWidth = MeasureSpec.makeMeasureSpec(width.toInt(), MeasureSpec.EXACTLY)
        val measuredHeight = MeasureSpec.makeMeasureSpec(height.toInt(), MeasureSpec.EXACTLY)

        // A stroke as wide as the view is tall makes the line fill the full height.
        linePaint.strokeWidth = height

        super.onMeasure(measuredWidth, measuredHeight)
    }

    /**
     * Example: text 60, padding 10 and 10, height 20 gives 100.
     */
    private fun measureWidth(textWidth: Int, viewHeight: Float): Float {
        return textWidth + paddingLeft + paddingRight + viewHeight
    }

    private fun setProgress(value: Float) {
        progress = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // paint colors
        if (isActive) {
            linePaint.color = activeBackgroundColor
            textPaint.color = activeTextColor
        } else {
            linePaint.color = inactiveBackgroundColor
            textPaint.color = inactiveTextColor
        }

        // Taking height back off leaves the label width plus horizontal padding, scaled by
        // progress: with the numbers above, progress 1 gives 80 and 0.5 gives 40.
        val paintLength = (measureWidth(if (isActive) activeTextWidth else inactiveTextWidth, height) - height) * progress

        val defaultY = height / 2

        // draw line
        canvas.drawLine(0F, defaultY, paintLength, defaultY, linePaint)

        // draw round corner
        if (progress > 0) {
            // Rounds the moving right end; at progress 1 in the example the circle reaches 90.
            canvas.drawCircle(paintLength, height / 2, height / 2, linePaint)
        }

        // text
        if (progress == 1F) {
            canvas.drawText(if (isActive) activeText else inactiveText,
                    paddingLeft,
                    (height + textHeight * 3 / 4F) / 2,
                    textPaint)
        }

        super.onDraw(canvas)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancel runs the current end handler, which resets progress and state and may call the
        // listener, before every listener is removed; pending runnables are also dropped so hide
        // does not run after detach.
        animator.cancel()
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()

        handler.removeCallbacks(hideRunnable)
        handler.removeCallbacks(showRunnable)
    }

    /**
     * 注意保证动画完成
     */
    private fun hide() {
        // The update listener maps fraction f to progress 1 - f; AnticipateInterpolator gives
        // negative fractions early, so progress briefly goes above 1 before falling to 0.
        if (state != 0) return
        state = 2

        linePaint.color = inactiveBackgroundColor
        textPaint.color = inactiveTextColor

        animationListener?.onHideStart()

        // Cancel comes before the removal, so the previous end handler still runs; then this run's
        // listeners are installed.
        animator.cancel()
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.addUpdateListener { animation ->
            val percent = animation.animatedFraction
            setProgress(1 - percent)
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            // Animator.cancel also reaches onAnimationEnd, so cancelAnimation or detach ends here
            // as well, pinning progress to 0 and reporting onHideEnd.
            override fun onAnimationEnd(animation: Animator) {
                setProgress(0F)
                state = 0
                this@SlideFollowView.animationListener?.onHideEnd()
            }
        })
        animator.duration = 250
        animator.interpolator = anticipateInterpolator
        animator.start()
    }

    /**
     * 注意保证动画完成
     */
    private fun show() {
        // Same guard as hide; progress follows the accelerated fraction from 0 to 1 over 200 ms,
        // and the end handler pins it to 1 so the label draws.
        if (state != 0) return
        state = 1

        linePaint.color = activeBackgroundColor
        textPaint.color = activeTextColor

        animationListener?.onShowStart()

        animator.cancel()
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.addUpdateListener { animation ->
            setProgress(animation.animatedFraction)

        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                setProgress(1F)
                state = 0
                this@SlideFollowView.animationListener?.onShowEnd()
            }
        })
        animator.duration = 200
        animator.interpolator = accelerateInterpolator
        animator.start()
    }

    /**
     * 强制取消动画
     */
    fun cancelAnimation() {
        // Cancelling runs the installed end handler, so progress jumps to that animation's final
        // value and state returns to 0.
        if (animator.isRunning) {
            animator.cancel()
        }
    }

    /**
     * 切换为已关注状态，延迟后动画隐藏
     */
    fun followAndHide() {
        // Redraws full length with the inactive look right away; the hide posted for 1000 ms later
        // returns without effect if another animation holds state by then.
        isActive = false
        progress = 1F
        invalidate()
        animationListener?.onFollowed()
        handler.postDelayed(hideRunnable, 1000)

    }

    /**
     * 切换为未关注状态并且展示提示动画
     *
     */
    fun followWithAnimation() {
        isActive = true
        // show restarts from fraction 0, so this value lasts only until its first frame.
        progress = 1F
        show()
    }

    companion object {
        private val PADDING_ATTRS = intArrayOf(
                android.R.attr.paddingLeft,
                android.R.attr.paddingTop,
                android.R.attr.paddingRight,
                android.R.attr.paddingBottom)
    }

    /**
     * Order for a follow: onFollowed, then onHideStart and onHideEnd after the delay;
     * followWithAnimation gives onShowStart then onShowEnd.
     */
    interface AnimationListener {
        fun onFollowed()

        fun onHideStart()

        fun onHideEnd()

        fun onShowStart()

        fun onShowEnd()
    }

    private class AnimatorResetListener(private val view: SlideFollowView) : Animator.AnimatorListener {

        override fun onAnimationRepeat(animator: Animator) {
            // nothing
        }

        override fun onAnimationEnd(animator: Animator) {
            view.state = 0
        }

        override fun onAnimationCancel(animator: Animator) {
            view.state = 0
        }

        override fun onAnimationStart(animator: Animator) {
            // nothing
        }
    }

    /**
     * Holds the view so the handler can call the private hide after the delay.
     */
    private class HideRunnable(private val view: SlideFollowView) : Runnable {
        override fun run() {
            view.hide()
        }
    }

    private class ShowRunnable(private val view: SlideFollowView) : Runnable {
        override fun run() {
            view.show()
        }
    }

}
