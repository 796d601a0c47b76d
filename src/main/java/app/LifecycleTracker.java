/*
 * Writes one debug log line per lifecycle step, tagged "LifecycleTracker" and prefixed with the
 * screen name given at construction; the owning screen must call each method from its matching
 * callback, as nothing is hooked automatically.
 */
package app;

import com.alvatix.util.ProductionEnv;

/** Logs the lifecycle steps of a screen under its name. */
public class LifecycleTracker {
    private final String name;

    public LifecycleTracker(String name) {
        this.name = name;
    }

    private void log(String step) {
        // The message is the name, a space, then the step, e.g. "Home onResume"; a null name
        // prints as "null".
        ProductionEnv.debugLog("LifecycleTracker", name + " " + step);
    }

    public void onCreate() {
        log("onCreate");
    }

    public void onCreateView() {
        log("onCreateView");
    }

    public void onStart() {
        log("onStart");
    }

    public void onResume() {
        log("onResume");
    }

    public void onPause() {
        log("onPause");
    }

    public void onStop() {
        log("onStop");
    }

    public void onDestroy() {
        log("onDestroy");
    }
}
