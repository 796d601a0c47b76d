package app.download;

import android.app.Activity;

/** An activity that a SwipeBackDelegate serves. */
public interface SwipeBackHost {
    Activity asActivity();

    boolean canSwipeBack();

    void addFinishCallback(FinishCallback callback);
}
