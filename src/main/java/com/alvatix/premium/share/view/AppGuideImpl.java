/*
 * Decides whether to show an app promotion card in the share popup for a URL, and handles its
 * clicks and closing. matchGuide reads a JSON rule from config and accepts it only when the rule
 * is enabled, its regex finds a match in the URL, and the target package is neither installed nor
 * previously closed. showGuide then installs that rule's click actions and a tracker, and populate
 * inflates and binds the card. A title click runs the actions in order until one succeeds, and
 * closing marks the package closed so later matches reject it.
 */
package com.alvatix.premium.share.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobiu.downloader.R;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.app_guide_tnb.AppGuideInfo;
import com.alvatix.premium.configs.Config;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.download.AppGuideActionFactory;
import app.download.AppGuideTracker;
import app.download.AppGuideAction;
import app.download.PackageUtil;
import app.download.ImageLoader2;
import app.download.GsonProvider;


public final class AppGuideImpl {

  @BindView(R.id.a84)
  public ImageView appIcon;

  @BindView(R.id.a83)
  public TextView appGuideTitle;

  @BindView(R.id.a85)
  public TextView btnInstall;

  private FrameLayout guideContainer;

  private ArrayList<AppGuideAction> clickHandlers = new ArrayList<>();

  private AppGuideInfo guideInfo;

  private AppGuideTracker guideTracker;

  public static final Companion Companion = new Companion();

  public AppGuideImpl() {
  }

  /**
   * When nothing matches, the earlier guide, handlers and tracker stay as they were.
   */
  public final void showGuide(View view, String url) {
    AppGuideInfo info = this.matchGuide(url);
    if (info != null) {
      // Handlers are replaced, so each matching call to showGuide keeps only the current set.
      this.clickHandlers.clear();
      this.clickHandlers.addAll(AppGuideActionFactory.INSTANCE.create(info));
      this.guideTracker = new AppGuideTracker(info, "share_popup");
      this.guideInfo = info;
      this.populate(info, view);
    }
  }

  private final void populate(AppGuideInfo info, View contentView) {
    FrameLayout container = (FrameLayout) contentView.findViewById(R.id.vp);
    // The card layout is inflated only into an empty container, so repeated calls reuse it.
    if (container.getChildCount() == 0) {
      LayoutInflater inflater = LayoutInflater.from(contentView.getContext());
      container.addView(inflater.inflate(R.layout.om, container, false));
    }

    this.guideContainer = container;
    ButterKnife.bind(this, container);
    // This app name gets a bundled icon first; a non-empty imgIcon below replaces it with a loaded
    // image.
    if ("Vstatus".equals(info.getAppName())) {
      ImageLoader2.loadResource(this.appIcon, R.drawable.a2a);
    }

    String imgIcon = info.getImgIcon();
    // imgIcon must not be null, since its length is read directly.
    if (imgIcon.length() != 0) {
      ImageLoader2.loadUrl(this.appIcon, imgIcon);
    }

    this.appGuideTitle.setText(info.getTextTitle());
    this.btnInstall.setText(info.getBtnInstall());
    AppGuideTracker tracker = this.guideTracker;
    if (tracker != null) {
      tracker.trackShow();
    }
  }

  @OnClick(R.id.a83)
  public final void onclick(View view) {
    AppGuideInfo info = this.guideInfo;
    if (info == null) {
      return;
    }

    // The first action returning true ends the loop, and only then is a click tracked.
    for (AppGuideAction action : this.clickHandlers) {
      Context context = view.getContext();
      if (action.handle(info, context)) {
        AppGuideTracker tracker = this.guideTracker;
        if (tracker != null) {
          tracker.trackClick();
        }
        return;
      }
    }
  }

  @OnClick(R.id.s3)
  public final void onClose(View view) {
    AppGuideInfo info = this.guideInfo;
    if (info != null) {
      String packageName = info.getPackageName();
      if (packageName != null) {
        // The closed flag is stored per package, and matchGuide checks it on every later call.
        Config.setAppGuideTnbShareClosed(packageName);
      }
    }

    FrameLayout container = this.guideContainer;
    if (container != null) {
      container.removeAllViews();
    }

    AppGuideTracker tracker = this.guideTracker;
    if (tracker != null) {
      tracker.trackClose();
    }
  }

  private final AppGuideInfo matchGuide(String url) {
    // A missing or disabled rule yields null; an invalid regex is caught and also yields null.
    AppGuideInfo info =
        GsonProvider.get().fromJson(Config.getContentStringOrEmpty("key.app_guide_tnb_share"), AppGuideInfo.class);
    if (info != null && info.getEnable()) {
      Matcher matcher;
      try {
        matcher = Pattern.compile(info.getRegex()).matcher(url);
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }

      // find() accepts a match anywhere in the URL, not only a full match.
      if (matcher.find()
          && !TextUtils.isEmpty(info.getPackageName())
          && !PackageUtil.isInstalled(PhoenixApplication.getAppContext(), info.getPackageName())
          && !Config.isAppGuideTnbShareClosed(info.getPackageName())) {
        return info;
      }
      return null;
    }
    return null;
  }

  /**
   * Holds no members; its private constructor leaves the static Companion field as its only
   * instance.
   */
  public static final class Companion {
    private Companion() {
    }
  }
}
