package com.alvatix.premium.dialog.choose_format;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.premium.dialog.ChooseFormatPopupFragment;
import com.mobiu.downloader.R;

/**
 * The chooser's page state (format list or download path) and how it behaves around a download.
 */
public class ChooseFormatABTestHelper {
    public enum State {
        CHOOSE_FORMAT,
        PRE_DOWNLOAD
    }

    private State state = State.CHOOSE_FORMAT;
    private boolean exitOnDone;

    public void setState(State state) {
        this.state = state;
    }

    public void setExitOnDone(boolean exitOnDone) {
        this.exitOnDone = exitOnDone;
    }

    public View createView(ChooseFormatPopupFragment fragment, Activity activity, LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_choose_format, container, false);
    }

    /** Back on the download path page returns to the format list. */
    public boolean onBackPressed(ChooseFormatPopupFragment fragment) {
        if (state == State.PRE_DOWNLOAD) {
            fragment.showChooseFormat();
            return true;
        }
        return false;
    }

    /** Without video info there is nothing to download, so the format page is current. */
    public void onVideoInfoLoaded(ChooseFormatPopupFragment fragment, VideoInfo videoInfo) {
        if (videoInfo == null) {
            state = State.CHOOSE_FORMAT;
        }
    }

    public boolean shouldKeepOpen() {
        return !exitOnDone;
    }

    public void onDownloadStarted(ChooseFormatPopupFragment fragment, String fileName) {
        fragment.showStartDownloadToast(fileName);
        if (shouldKeepOpen()) {
            fragment.showChooseFormat();
        }
    }

    /** The header gives way to the path panel on the download page. */
    public boolean isHeaderHidden() {
        return state == State.PRE_DOWNLOAD;
    }
}
