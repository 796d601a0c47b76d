/*
 * Draws the container of the floating player, shows and hides it with a 180 ms scale-and-fade
 * animation and reports drags in raw screen coordinates to a listener. Only one animator is held
 * at a time, because show, hide, hideNow and detaching each cancel a running one first. Touch
 * tracking only observes events: every event still goes to the normal FrameLayout dispatch, whose
 * result is returned.
 */
package com.alvatix.premium.playback.window

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import app.download.doOnEnd
import app.download.doOnStart

class WindowPlayerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * cancelAnimator clears this only when it is running, so a finished animator stays referenced
     * until the next show or hide replaces it.
     */
    private var animator: ValueAnimator? = null
    private var moveListener: OnMoveListener? = null

    /**
     * Raw coordinates of the last down or reported move; deltas are measured against these.
     */
    private var lastRawX: Float = 0.toFloat()
    private var lastRawY: Float = 0.toFloat()

    init {
        // A hardware layer lets the per-frame scale and alpha changes redraw from the cached
        // layer.
        enableHardwareLayer()
    }

    private fun enableHardwareLayer() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimator()
    }

    private fun cancelAnimator() {
        if (animator?.isRunning == true) {
            animator!!.cancel()
            animator = null
        }
    }

    private fun updatePivot() {
        // Before the first measure both sizes are 0 and the pivot is left as it is; a 320x180 view
        // gets pivot (160, 90), so scaling grows and shrinks about the centre.
        if (measuredWidth > 0 && measuredHeight > 0) {
            pivotX = measuredWidth / 2.toFloat()
            pivotY = measuredHeight / 2.toFloat()
        }
    }

    fun show() {
        cancelAnimator()
        // When already visible it returns without animating.
        if (visibility == View.VISIBLE) {
            return
        }

        // Runs from 0 to 1 over 180 ms with an accelerating curve; at value 0.5 the view is half
        // size and half transparent.
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 180L
            interpolator = AccelerateInterpolator()
            addUpdateListener {
                val value = it.animatedValue as Float
                scaleX = value
                scaleY = value
                alpha = value
            }

            doOnStart {
                // Becoming visible and setting the pivot happen at animation start, when measured
                // sizes are more likely to be known.
                visibility = View.VISIBLE
                updatePivot()
            }

            doOnEnd {
                scaleX = 1f
                scaleY = 1f
                alpha = 1f
            }
        }

        animator!!.start()
    }

    fun hideNow() {
        cancelAnimator()
        // Skips the animation and the hide callback, leaving scale and alpha at whatever values
        // they held.
        visibility = View.GONE
    }

    fun hide(onHideCallback: Runnable?) {
        cancelAnimator()
        // A view that is not visible is left alone, and onHideCallback is not run.
        if (visibility != View.VISIBLE) {
            return
        }
        animator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 180L
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                val value = it.animatedValue as Float
                scaleX = value
                scaleY = value
                alpha = value
            }

            doOnStart {
                updatePivot()
            }

            doOnEnd {
                scaleX = 0f
                scaleY = 0f
                alpha = 0f
                visibility = View.GONE
                // The callback runs only from this end listener, after the view is already gone.
                onHideCallback?.run()
            }
        }

        animator!!.start()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                lastRawX = ev.rawX
                lastRawY = ev.rawY
                if (moveListener != null) {
                    moveListener!!.onDown()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Deltas are relative to the last reported move, not to the down point: from (100,
                // 200) a move to (110, 195) reports onMove(110, 195, 10, -5) and stores (110,
                // 195).
                val deltaX = ev.rawX - lastRawX
                val deltaY = ev.rawY - lastRawY
                if (deltaX != 0f || deltaY != 0f) {
                    if (moveListener != null) {
                        moveListener!!.onMove(ev.rawX, ev.rawY, deltaX, deltaY)
                    }
                    lastRawX = ev.rawX
                    lastRawY = ev.rawY
                }
            }
            // Only ACTION_UP reports onUp, so a cancelled gesture sends no onUp.
            MotionEvent.ACTION_UP -> if (moveListener != null) {
                moveListener!!.onUp()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Holds a single listener, and each call replaces the previous one.
     */
    fun setOnMoveListener(listener: OnMoveListener) {
        this.moveListener = listener
    }

    interface OnMoveListener {
        fun onMove(rawX: Float, rawY: Float, deltaX: Float, deltaY: Float)

        fun onDown()

        fun onUp()
    }

    companion object
}
