/*
 * An image button that offers a list of named actions. setData replaces the list and hides the
 * button when the list is empty. A click either runs the only action directly or opens a PopupMenu
 * anchored to the button. When the user chooses an entry, the action at that entry's index is run.
 */
package com.phoenix.view.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import core.SubActionListener;

/**
 * An overflow button: a tap lists its actions in a popup and runs the one chosen. With
 * "always show as action" and a single action, the tap runs that action directly.
 */
public class SubActionButton extends ImageView implements View.OnClickListener {
  /**
   * Holds the button's own copy of the actions; changing the caller's list after setData does not
   * change it.
   */
  private final List<ActionItem> items = new ArrayList<>();
  private boolean alwaysShowAsAction;

  public SubActionButton(Context context) {
    this(context, null);
  }

  public SubActionButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnClickListener(this);
  }

  public void setAlwaysShowAsAction(boolean alwaysShowAsAction) {
    this.alwaysShowAsAction = alwaysShowAsAction;
  }

  public void setData(List<ActionItem> data) {
    items.clear();
    if (data != null) {
      items.addAll(data);
    }
    // An empty list, or a null one, leaves nothing to choose from, so the button disappears
    // entirely with GONE.
    setVisibility(items.isEmpty() ? GONE : VISIBLE);
  }

  @Override
  public void onClick(View v) {
    // The popup is skipped only when both hold; one action without the flag still opens a
    // single-entry menu.
    if (alwaysShowAsAction && items.size() == 1) {
      items.get(0).listener.onAction();
      return;
    }
    PopupMenu popup = new PopupMenu(getContext(), this);
    for (int i = 0; i < items.size(); i++) {
      // Uses the list index as both the item id and the order, so the menu shows the actions in
      // list order and the click handler can map an id back to its action.
      popup.getMenu().add(0, i, i, items.get(i).title);
    }
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        // Turns the item id back into a list index; for example, choosing the second entry runs
        // items.get(1).
        items.get(item.getItemId()).listener.onAction();
        return true;
      }
    });
    popup.show();
  }

  /**
   * Pairs the label shown in the popup with the callback run when that label is chosen.
   */
  public static class ActionItem {
    public final String title;
    public final SubActionListener listener;

    public ActionItem(String title, SubActionListener listener) {
      this.title = title;
      this.listener = listener;
    }
  }
}
