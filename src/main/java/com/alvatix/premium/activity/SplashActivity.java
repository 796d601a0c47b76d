package com.alvatix.premium.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.mobiu.downloader.R;

import app.download.AppLauncher;
import app.download.AppPreloader;

/**
 * activity for splash ui
 * also do preloading
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bk);
        new PreloadTask().execute();
    }

    @Override
    public void onBackPressed() {
        // no op
    }

    class PreloadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // A preload failure of any kind is only logged; launch still goes ahead in
            // onPostExecute.
            try {
                AppPreloader.preload(getApplication());
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {

            AppLauncher.launch(SplashActivity.this);
            finish();
        }
    }
}
