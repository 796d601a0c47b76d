/*
 * Shows album detail in a popup as a ListView whose rows are header views filled after a
 * background load. create inflates the view and starts a DetailLoadTask. onFinishInflate must
 * already have inflated the header, title and progress views, because applyResult adds and binds
 * them on the main thread. When the load returns neither header nor list data, enclosing
 * CommonPopupView instances are dismissed instead. The view observes its context's lifecycle from
 * construction and, when Config allows, listens for a close event from attach until detach or
 * ON_DESTROY.
 */
package com.alvatix.premium.views;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import com.mobiu.downloader.R;
import com.phoenix.view.CardHeaderView;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.model.LocalVideoAlbumInfo;
import com.alvatix.premium.model.NetVideoInfo;
import com.wandoujia.base.utils.LifecycleUtils;
import com.wandoujia.base.view.EventCloseWindowDelegate;
import com.wandoujia.mvc.BaseView;

import app.download.DetailDataBuilder;
import app.download.HeaderBinder;
import app.download.HeaderBinderImpl;
import app.download.HeaderData;
import app.download.HeaderEntry;
import app.download.ListBinder;
import app.download.ListData;
import app.download.ListEntry;
import app.download.PopupContent;
import app.download.ShareLayoutInflater;

/**
 * Serves as its own list: getListView and getView both return this instance, and the only rows are
 * header views added by the load task.
 */
public class DetailPopupView extends ListView implements EventCloseWindowDelegate.CloseListener,
        BaseView, PopupContent, LifecycleObserver {
    /**
     * Holds the delegate returned when subscribing to the close event; stays null if Config never
     * allowed the subscription.
     */
    private EventCloseWindowDelegate closeWindowDelegate;
    private CardHeaderView headerView;
    private TextView titleView;
    private View progressView;

    public DetailPopupView(Context context) {
        super(context);
        // Registers for lifecycle callbacks so destroy runs on ON_DESTROY; the observer is removed
        // again in onDetachedFromWindow.
        LifecycleUtils.addObserver(context, this);
    }

    public DetailPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LifecycleUtils.addObserver(context, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The same Config check gates close(), so close events only dismiss popups when this
        // subscription was made.
        if (Config.canShowPopupOnActivityStop(getContext())) {
            // The current delegate is passed in and the returned one stored, so a later
            // unsubscribe gets the delegate this subscription used.
            closeWindowDelegate = EventCloseWindowDelegate.initAndsubscriptionCloseEvent(closeWindowDelegate, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LifecycleUtils.removeObserver(getContext(), this);
        EventCloseWindowDelegate.unsubscriptionCloseEvent(closeWindowDelegate);
    }

    public static DetailPopupView create(ViewGroup parent, LocalVideoAlbumInfo data) {
        // The cast requires the inflated layout's root to be a DetailPopupView; inflation has then
        // run onFinishInflate, so the header views exist before loading starts.
        DetailPopupView popupView = (DetailPopupView) ShareLayoutInflater.inflate(parent,
                R.layout.mx);
        // data must be non-null because its net video info is read here; loading is asynchronous,
        // so the view is returned before any rows appear.
        popupView.loadData(data, data.getNetVideoInfo());
        return popupView;
    }

    @Override
    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = (CardHeaderView) ShareLayoutInflater.inflate(this,
                R.layout.n4);
        titleView = (TextView) ShareLayoutInflater.inflate(this,
                R.layout.n6);
        progressView = ShareLayoutInflater.inflate(this,
                R.layout.n5);
    }

    /**
     * Ends the close-event subscription when the lifecycle owner is destroyed, even if the view
     * was never detached first.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void destroy() {
        EventCloseWindowDelegate.unsubscriptionCloseEvent(closeWindowDelegate);
    }

    private void loadData(LocalVideoAlbumInfo albumInfo, NetVideoInfo netVideoInfo) {
        new DetailLoadTask(albumInfo, netVideoInfo).execute();
    }

    // Walks up the view tree and dismisses every enclosing popup.
    private void dismissParentPopup(){
        ViewParent parent = this;
        // The loop keeps climbing after a dismiss and stops only at a null parent, so nested
        // popups are all reached.
        while (true) {
            parent = parent.getParent();
            if (parent == null){
                return;
            }
            if (parent instanceof CommonPopupView) {
                ((CommonPopupView) parent).dismiss();
            }
        }
    }

    @Override
    public void close() {
        if (Config.canShowPopupOnActivityStop(getContext())) {
            dismissParentPopup();
        }
    }

    public ListView getListView() {
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Loads off the main thread: doInBackground calls loadHeader then loadList, and onPostExecute
     * hands both results to applyResult on the main thread, which adds rows directly to the
     * enclosing list.
     */
    abstract class BaseDetailLoadTask<H extends HeaderData, F extends ListData>
            extends AsyncTask<Void, Void, Void> {

        private H headerData;
        private F listData;

        private HeaderBinder<H> headerAdapter;
        private ListBinder<F> listAdapter;

        @Override
        protected Void doInBackground(Void... params) {
            headerData = loadHeader();
            listData = loadList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            applyResult(aVoid);
        }

        protected abstract H loadHeader();

        protected abstract F loadList();

        protected abstract HeaderBinder<H> createHeaderAdapter();

        protected abstract ListBinder<F> createListAdapter();

        /**
         * Each non-null result adds its views as list headers and binds them. For example, header
         * data present and list data null adds only headerView, then sets a null adapter.
         */
        protected void applyResult(Void aVoid) {
            boolean needClose = true;
            if (headerData != null) {
                addHeaderView(headerView);
                headerAdapter = createHeaderAdapter();
                headerAdapter.bind(headerView, headerData);
                needClose = false;
            }
            if (listData != null) {
                addHeaderView(progressView);
                addHeaderView(titleView);
                listAdapter = createListAdapter();
                listAdapter.bind(DetailPopupView.this, listData);
                needClose = false;
            }
            // Nothing to show: close the popup.
            if (needClose) {
                // Reached only when both results were null.
                dismissParentPopup();
            } else if (listData == null) {
                setAdapter(null);
            }
        }
    }

    /**
     * Supplies header data only: buildListData and createListAdapter return null here, so
     * applyResult never takes the list branch for this task.
     */
    class DetailLoadTask extends BaseDetailLoadTask<HeaderEntry, ListEntry> {
        private final LocalVideoAlbumInfo albumInfo;
        private final NetVideoInfo netVideoInfo;

        private DetailLoadTask(LocalVideoAlbumInfo albumInfo, NetVideoInfo info) {
            this.albumInfo = albumInfo;
            netVideoInfo = info;
        }

        protected HeaderEntry buildHeaderData() {
            // No net info or no cover means no header, and with no list data either, the popup is
            // dismissed.
            if (netVideoInfo == null || netVideoInfo.getCover() == null) {
                return null;
            }
            return DetailDataBuilder.buildHeaderEntry(albumInfo, netVideoInfo);
        }

        @Override
        protected HeaderBinder<HeaderEntry> createHeaderAdapter() {
            return new HeaderBinderImpl();
        }

        protected ListEntry buildListData() {
            return null;
        }

        @Override
        protected ListBinder<ListEntry> createListAdapter() {
            return null;
        }

        @Override
        protected HeaderEntry loadHeader() {
            return buildHeaderData();
        }

        @Override
        protected ListEntry loadList() {
            return buildListData();
        }
    }

}
