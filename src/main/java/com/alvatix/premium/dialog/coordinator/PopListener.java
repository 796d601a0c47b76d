package com.alvatix.premium.dialog.coordinator;

import app.download.PopElement;

/** Told when a pop of the page starts and when it finishes. */
public interface PopListener {
    void onPopStart(PopElement element);

    void onPopFinish(PopElement element);
}
