/*
 * Fragment that shows its own view inside a CommonPopupView instead of a container, and keeps the
 * popup in step with the fragment lifecycle: created in onCreate, given the view in
 * onActivityCreated, shown in onStart, hidden in onStop and dropped in onDestroyView. show adds
 * the fragment to the back stack and records the entry id, which performDismiss later pops; the
 * dismissing flag makes repeated dismiss calls do nothing. When the popup closes by itself,
 * onDismiss removes the fragment and tells the outside listener.
 */
package com.alvatix.premium.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alvatix.base.BaseFragment;
import com.wandoujia.base.view.EventCloseWindowDelegate;

public abstract class PopupFragment extends BaseFragment implements CommonPopupView.OnDismissListener,
    CommonPopupView.OnShowListener, EventCloseWindowDelegate.CloseListener {

  private CommonPopupView.OnDismissListener listener;
  private EventCloseWindowDelegate closeDelegate;
  private boolean closeOnEvent;
  boolean dismissed;
  boolean dismissing;
  boolean committed;
  boolean cancelable = true;
  int backStackId = -1;

  CommonPopupView popupView;

  public int show(FragmentTransaction transaction, String tag) {
    dismissing = false;
    committed = true;
    transaction.add(this, tag);
    transaction.addToBackStack(tag);
    dismissed = false;
    // Because addToBackStack was called, the id returned here is the back stack entry id, which
    // performDismiss pops back to.
    backStackId = transaction.commitAllowingStateLoss();
    return backStackId;
  }

  public void dismiss() {
    performDismiss(true);
  }

  public void dismissPopup() {
    performDismiss(true);
  }

  void performDismiss(boolean allowingStateLoss) {
    // Nothing happens while the activity is gone or finishing or the fragment has no manager; the
    // flags stay as they are, so a later call can still run.
    if (getActivity() == null || getActivity().isFinishing() ||
        getFragmentManager() == null) {
      return;
    }

    if (dismissing) {
      return;
    }
    dismissing = true;
    committed = false;
    if (popupView != null) {
      popupView.dismiss();
      popupView = null;
    }
    dismissed = true;
    // The inclusive pop removes the entry added by show and every entry above it.
    if (backStackId >= 0) {
      try {
        getFragmentManager().popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        backStackId = -1;
      } catch (IllegalStateException e) {
        e.printStackTrace();
        // Clearing the flag lets a later dismiss try again after a failed pop.
        dismissing = false;
      }
    } else {
      // With no recorded entry the fragment is removed by a plain transaction; only a package
      // caller passing false gets the strict commit, which throws after state is saved.
      FragmentTransaction transaction = getFragmentManager().beginTransaction();
      transaction.remove(this);
      if (allowingStateLoss) {
        transaction.commitAllowingStateLoss();
      } else {
        transaction.commit();
      }
    }
  }

  public Fragment setCloseOnEvent(boolean closeOnEvent) {
    this.closeOnEvent = closeOnEvent;
    return this;
  }

  public CommonPopupView getPopupView() {
    return popupView;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Attaching without going through show clears dismissing, so dismiss works again.
    if (!committed) {
      dismissing = false;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Detaching without show marks the fragment as dismissing, so later dismiss calls on this
    // instance are ignored.
    if (!committed && !dismissing) {
      dismissing = true;
    }
  }

  public CommonPopupView createPopupView() {
    return CommonPopupView.newInstance(getActivity());
  }

  // OnDismissListener
  @Override
  public void onDismiss() {
    // Listeners are cleared first so later popup callbacks cannot enter this method again.
    clearListeners();
    // dismissed is false only when the popup closed on its own, such as through the user; in that
    // case the fragment itself is torn down.
    if (!dismissed) {
      performDismiss(true);
    }
    if (listener != null) {
      listener.onDismiss();
    }
  }

  private void clearListeners() {
    if (popupView != null) {
      popupView.setOnDismissListener(null);
      popupView.setOnShowListener(null);
    }
  }

  @Override
  public void onShow() {
    if (closeOnEvent) {
      closeDelegate = EventCloseWindowDelegate.initAndsubscriptionCloseEvent(closeDelegate, this);
    }
  }

  @Override
  public void close() {
    if (closeOnEvent) {
      dismissPopup();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (popupView == null) {
      popupView = createPopupView();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // onDestroyView drops the popup, so a view created again (back-stack return) needs a new one.
    if (popupView == null) {
      popupView = createPopupView();
    }
    final View view = getView();
    if (view != null) {
      // The view must come from a fragment added without a container, as show does, because the
      // popup becomes its parent.
      if (view.getParent() != null) {
        throw new IllegalStateException(
            "PopupFragment can not be attached to a container view");
      }
      if (popupView != null) {
        popupView.setContentView(view);
      }
    }
    if (popupView != null) {
      // cancelable is read only here, so a change takes effect the next time the view is created.
      popupView.setCancelable(cancelable);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (popupView != null) {
      dismissed = false;
      popupView.setOnDismissListener(this);
      popupView.setOnShowListener(this);
      popupView.show();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Listeners are removed before dismissing so that stopping the activity is not taken as a user
    // dismissal; onStart shows the popup again.
    clearListeners();
    if (popupView != null) {
      popupView.dismiss();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (popupView != null) {
      dismissed = true;
      popupView = null;
    }
    // Undoes the subscription that onShow makes when closeOnEvent is set.
    EventCloseWindowDelegate.unsubscriptionCloseEvent(closeDelegate);
  }

  public void setListener(CommonPopupView.OnDismissListener listener) {
    this.listener = listener;
  }
}
