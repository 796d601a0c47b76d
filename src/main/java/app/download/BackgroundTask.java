package app.download;

import android.os.AsyncTask;

/**
 * AsyncTask that remembers its result: successful means it finished, was not cancelled and
 * produced a non-null result.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private Result result;

    public interface Callback<T> {
        void onResult(T result);
    }

    @SafeVarargs
    public final void startTask(Params... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public void cancel() {
        cancel(true);
    }

    @Override
    protected void onPostExecute(Result result) {
        this.result = result;
    }

    public boolean isFinished() {
        return getStatus() == Status.FINISHED;
    }

    public boolean isSuccessful() {
        return !isCancelled() && result != null;
    }
}
