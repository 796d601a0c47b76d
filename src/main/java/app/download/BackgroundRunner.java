package app.download;

import android.content.Intent;

/**
 * A piece of background work that lives in a runner host (a BaseBackgroundService).
 */
public interface BackgroundRunner {

    void onCreate(RunnerHost host);

    void onCommand(RunnerHost host, Intent command);

    void onDestroy(RunnerHost host);
}
