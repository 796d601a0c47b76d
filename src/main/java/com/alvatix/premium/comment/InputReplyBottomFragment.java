/*
 * Bottom reply panel that slides its input panel up from the bottom while fading in the area
 * outside it, then slides the panel back down before removing itself. onCreateView inflates the
 * views, and setupViews sends RxBus event 1077 and creates a CommentInputController. onViewCreated
 * binds that controller to the root, and onDestroyView sends event 1078. Tapping outside calls
 * close, which shows a discard dialog when input is unsaved, or otherwise animates out and then
 * commits the fragment's removal. The animating flag keeps the slide-in and slide-out from
 * overlapping, and the dismissed flag makes the removal run once.
 */
package com.alvatix.premium.comment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.mobiu.downloader.R;
import com.alvatix.base.BaseFragment;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.base.view.SimpleMaterialDesignDialog;
import com.wandoujia.em.common.proto.Card;

import app.download.AnimatorChain;
import app.download.CommentInputController;
import app.download.IoScheduler;
import app.download.ViewAnimatorBuilder;

public class InputReplyBottomFragment extends BaseFragment {

  private View rootView;
  private View outsideView;
  private View panelView;
  private Card card;
  private int sourceType;
  private CommentInputController controller;
  /**
   * True while either slide animation runs; animateIn and animateOut both return early while it is
   * set, so a tap during the slide-in does not start a slide-out.
   */
  private boolean animating;
  private boolean replyEnabled;
  /**
   * Set by the first dismissFragment call so that the remove transaction is committed at most
   * once.
   */
  private boolean dismissed = false;

  /**
   * Limits the keyboard request in animateIn to the first time the panel is shown.
   */
  private boolean firstShow = true;

  /**
   * Resets the controller before checking for unsaved input. When the discard dialog appears, the
   * panel stays open and the dialog's confirm button calls close again after clearing the input.
   */
  public void close() {
    if (controller != null) {
      controller.reset();
    }
    if (confirmDiscard()) {
      return;
    }

    // animateOut runs 100 ms later on this handler; if an animation is still running at that
    // moment, it returns and the panel stays open.
    IoScheduler.HANDLER
        .postDelayed(new Runnable() {
          @Override
          public void run() {
            animateOut();
          }
        }, 100);
  }

  /**
   * With immediate set, commitAllowingStateLoss is used, so the removal does not throw if the
   * activity has already saved its state; plain commit would.
   */
  public void dismissFragment(boolean immediate) {
    if (dismissed) {
      return;
    }
    dismissed = true;
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    ft.remove(InputReplyBottomFragment.this);
    if (immediate) {
      ft.commitAllowingStateLoss();
    } else {
      ft.commit();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.jl, container, false);
    outsideView = rootView.findViewById(com.wandoujia.rpc.R.id.touch_outside);
    panelView = rootView.findViewById(R.id.wd);

    setupViews();
    return rootView;
  }

  private void setupViews() {
    RxBus.getInstance().send(new RxBus.Event(1077));
    outsideView.setAlpha(0);
    outsideView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        close();
      }
    });

    // The panel height is only known after layout, so the slide-in waits for the first pre-draw.
    // The listener removes itself so it runs once, and returning false skips this frame so the
    // panel never appears at its resting position first.
    rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        rootView.getViewTreeObserver().removeOnPreDrawListener(this);
        animateIn();
        return false;
      }
    });

    // The listener overrides nothing, and card, sourceType and replyEnabled are passed with
    // whatever values they hold at this point.
    controller = new CommentInputController(getContext(), card, new CommentInputController.CommentInputListener() {
    }, sourceType, replyEnabled);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after onCreateView, so the controller created in setupViews already exists here.
    controller.bind(rootView);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    RxBus.getInstance().send(new RxBus.Event(1078));
  }

  /**
   * Returns true when the dialog is shown, which stops close. The negative button only reopens the
   * keyboard with 20.
   */
  private boolean confirmDiscard() {
    if (controller != null && controller.hasUnsavedInput()) {
      new SimpleMaterialDesignDialog.Builder(getContext())
          .setTitle(com.wandoujia.rpc.R.string.tip_reply_discard_title)
          .setCancelable(false)
          .setPositiveButton(com.wandoujia.rpc.R.string.tip_reply_discard_comfirm, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              controller.clearInput();
              close();
            }
          })
          .setNegativeButton(com.wandoujia.rpc.R.string.tip_reply_discard_cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              controller.showKeyboard(20);
            }
          })
          .show();
      return true;
    }
    return false;
  }

  private void animateIn() {
    if (animating) {
      return;
    }
    animating = true;
    // Worked example: with a height of 600, an animated value of 0.25 gives a translation of 450
    // and an outside alpha of 0.25; a value of 1 gives 0, with the panel fully in place.
    final int height = panelView.getHeight();
    panelView.setTranslationY(height);
    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        panelView.setTranslationY((1 - value) * height);
        outsideView.setAlpha(value);
      }
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        if (firstShow) {
          firstShow = false;
          if (controller != null) {
            controller.showKeyboard(-1);
          }
        }
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        animating = false;
        // Clears the guard first, so a later close can animate out, then tells the controller the
        // panel is fully shown.
        controller.onPanelShown();
      }
    });
    animator.setDuration(200);
    animator.start();
  }

  private void animateOut() {
    if (animating) {
      return;
    }
    animating = true;
    // Moves the panel down by its own height and fades the outside to 0 over 200 ms; when that
    // ends, it removes the fragment with an immediate commit.
    int height = panelView.getHeight();
    ViewAnimatorBuilder.of(panelView)
        .translationY(height)
        .alphaViews(outsideView).alpha(0)
        .endListener(new AnimatorChain.AnimationEndListener() {
          @Override
          public void onEnd() {
            animating = false;
            dismissFragment(true);
          }
        })
        .duration(200)
        .start();
  }

}
