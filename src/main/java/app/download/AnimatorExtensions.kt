package app.download

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** Runs action when the animator starts. */
fun Animator.doOnStart(action: (Animator) -> Unit) {
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) = action(animation)
    })
}

/** Runs action when the animator ends (also after a cancel). */
fun Animator.doOnEnd(action: (Animator) -> Unit) {
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) = action(animation)
    })
}
