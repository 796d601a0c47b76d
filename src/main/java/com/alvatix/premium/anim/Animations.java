package com.alvatix.premium.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The app's view animations.
 */
public enum Animations {
  /** A sideways shake that dies down. */
  SHAKE {
    @Override
    public Animator create(View view) {
      return ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
    }
  };

  public abstract Animator create(View view);
}
