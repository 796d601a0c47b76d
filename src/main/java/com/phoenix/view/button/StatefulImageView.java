package com.phoenix.view.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An action image of a card, drawn by its state (e.g. a selector drawable). */
public class StatefulImageView extends ImageView {
  public StatefulImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
