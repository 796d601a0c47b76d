/*
 * Fluent builder. with picks the animation kind, and duration and interpolator set options. playOn
 * creates the animator for a view, applies those options and starts it, returning the animator so
 * callers can add listeners or cancel it.
 */
package app.download;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Interpolator;

import com.alvatix.premium.anim.Animations;

/**
 * Plays one of the app's view animations: AnimationBuilder.with(kind).duration(ms).playOn(view).
 */
public class AnimationBuilder {
  private final Animations animation;
  /**
   * Length in milliseconds when duration is never called.
   */
  private long duration = 1000;
  private Interpolator interpolator;

  private AnimationBuilder(Animations animation) {
    this.animation = animation;
  }

  public static AnimationBuilder with(Animations animation) {
    return new AnimationBuilder(animation);
  }

  public AnimationBuilder duration(long duration) {
    this.duration = duration;
    return this;
  }

  public AnimationBuilder interpolator(Interpolator interpolator) {
    this.interpolator = interpolator;
    return this;
  }

  public Animator playOn(View view) {
    Animator animator = animation.create(view);
    animator.setDuration(duration);
    // With no interpolator set, the animator keeps the one it was created with.
    if (interpolator != null) {
      animator.setInterpolator(interpolator);
    }
    animator.start();
    return animator;
  }
}
