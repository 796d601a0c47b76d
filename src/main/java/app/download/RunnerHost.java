package app.download;

import android.content.Context;

/**
 * The service that hosts background runners; runners get it on each lifecycle call.
 */
public interface RunnerHost {

    Context getContext();
}
