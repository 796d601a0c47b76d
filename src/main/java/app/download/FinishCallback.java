package app.download;

/** Runs when its activity finishes. */
public interface FinishCallback {
    void onFinish();
}
