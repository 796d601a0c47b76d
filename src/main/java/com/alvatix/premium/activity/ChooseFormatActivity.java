/*
 * Hosts the format-chooser popup for the URL carried in the intent data and closes as soon as the
 * popup is dismissed or back is pressed. onCreate posts the popup setup to the main handler, and
 * that setup also subscribes to RxBus event 1088. That event may launch a follow-up activity
 * before finishing: either the one passed as the intent_after_download extra, or a web view
 * fallback. Both back and dismissal route through the overridden finish, so the same exit
 * animation plays. The ItemState methods report the screen as neither checked nor editable.
 */
package com.alvatix.premium.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.mobiu.downloader.R;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.ChooseFormatPopupFragment;
import com.alvatix.premium.views.CommonPopupView;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.RxBus;

import app.download.ItemState;
import app.download.Analytics;
import app.download.AnalyticsManager;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Activity that shows the format chooser popup for the URL in its intent data.
 */
public class ChooseFormatActivity extends BaseSwipeBackActivity implements CommonPopupView.PopupListener, ItemState
{
    /**
     * Taken from the "pos" extra and handed to the popup builder.
     */
    private String position;
    private Subscription busSubscription;
    private String dataUrl;
    /**
     * Optional follow-up target from the intent; openWebViewAndFinish may replace it or clear its
     * URI grant flags.
     */
    private Intent afterDownloadIntent;

    @Override
    protected void onSwipeBackSetup()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        // The setup runs in a posted Runnable, so it executes on the main thread after onCreate
        // has returned.
        PhoenixApplication.getMainHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                subscribeBus();
                dataUrl = getIntent().getDataString();
                afterDownloadIntent = getIntent().getParcelableExtra("intent_after_download");
                // The popup reports dismissal to this activity, whose onPopupDismissed then
                // finishes it.
                new ChooseFormatPopupFragment.Builder(getSupportFragmentManager(), dataUrl)
                    .setPosition(position)
                    .setKeepOpen(false)
                    .setPopupListener(ChooseFormatActivity.this)
                    .build().show();
            }
        });
    }

    private void readIntentExtras()
    {
        position = getIntent().getStringExtra("pos");
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onPopupDismissed()
    {
        finish();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Analytics.trackScreen("/choose_format");
        AnalyticsManager.getInstance().reportScreen("/choose_format", null);
    }

    @Override
    public void finish()
    {
        super.finish();
        // Applied right after finishing, so every exit path plays the same transition.
        overridePendingTransition(R.anim.m, R.anim.n);
    }

    public static Intent buildIntent(Context context, String url, String pos)
    {
        Intent intent = new Intent(context, ChooseFormatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("pos", pos);
        intent.setData(Uri.parse(url));
        // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with NEW_TASK, which both flag calls
        // include; EXCLUDE_FROM_RECENTS keeps this task out of the recents list.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    private void unsubscribeBus()
    {
        if (busSubscription != null)
        {
            busSubscription.unsubscribe();
            busSubscription = null;
        }
    }

    private void subscribeBus()
    {
        // Dropping any earlier subscription first leaves exactly one live subscription, even if
        // subscribeBus runs again.
        unsubscribeBus();
        // Events are delivered on the main thread, so the handler can start activities and finish
        // directly.
        busSubscription = RxBus.getInstance().filter(1088)
                .compose(RxBus.OBSERVE_ON_MAIN_THREAD)
                .subscribe(new Action1()
                                   {
                                       @Override
                                       public void call(Object o)
                                       {
                                           handleEvent((RxBus.Event)o);
                                       }

                                       public void handleEvent(RxBus.Event event)
                                       {
                                           if (event.what == 1088)
                                           {
                                               openWebViewAndFinish();
                                           }
                                       }
                                   },
                        new Action1()
                        {
                            @Override
                            public void call(Object o)
                            {
                                handleError((Throwable)o);
                            }

                            public void handleError(Throwable error)
                            {
                                // Bus errors are wrapped in an IllegalStateException and passed to
                                // ProductionEnv.throwExceptForDebugging.
                                ProductionEnv.throwExceptForDebugging(new IllegalStateException(error));
                            }
                        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unsubscribes so that bus events no longer reach a destroyed activity.
        unsubscribeBus();
    }

    private void openWebViewAndFinish()
    {
        // When the redirect is disabled, this returns without finishing, so the activity stays
        // open.
        if (!Config.isExternalDownloadRedirectEnabled()) return;
        if (!TextUtils.isEmpty(dataUrl))
        {
            // A missing or unlaunchable target is replaced by the web view activity with the
            // OPEN_WEBVIEW action.
            if (afterDownloadIntent == null || !isLaunchableTarget(afterDownloadIntent))
            {
                afterDownloadIntent = new Intent(this, YoutubeVideoWebViewActivity.class);
                afterDownloadIntent.setAction("alvatix.intent.action.OPEN_WEBVIEW");
            }
            else
            {
                // A launchable supplied intent has its four URI grant flags cleared, so starting
                // it passes on no URI read, write, persistable or prefix access.
                afterDownloadIntent.setFlags(afterDownloadIntent.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            }
            startActivity(afterDownloadIntent);
        }
        // Finishes even when the data URL is empty and nothing was started.
        finish();
    }

    private boolean isLaunchableTarget(Intent intent)
    {
        ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
        if (info == null)
        {
            return false;
        }
        // A target is accepted if it is exported or lives in another package; a non-exported
        // activity of this app returns false, so the fallback is used.
        return info.exported || !getPackageName().equals(info.packageName);
    }

    @Override
    public boolean isChecked()
    {
        return false;
    }

    @Override
    public boolean isEditable()
    {
        return false;
    }
}
