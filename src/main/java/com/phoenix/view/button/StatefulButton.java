package com.phoenix.view.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A card's download button, drawn by its state. */
public class StatefulButton extends Button {
  public StatefulButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
