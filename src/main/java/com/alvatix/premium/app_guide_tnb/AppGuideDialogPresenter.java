/*
 * Decides whether to offer an app guide for the text the user is about to download, and shows it
 * as a dialog. The constructor parses the guide list from config, inflates the layout and binds
 * the views. shouldShow calls matchGuide, which picks the first guide whose regex finds a match in
 * matchText, then sets up the tracker and install actions and fills the views. show wraps that
 * same content view in a Dialog, and the three button handlers dismiss it, record tracking and,
 * for install, try the actions in order.
 */
package com.alvatix.premium.app_guide_tnb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.SystemUtil;
import com.wandoujia.rpc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.download.AppGuideAction;
import app.download.AppGuideActionFactory;
import app.download.AppGuideTracker;
import app.download.GsonProvider;
import app.download.ImageLoader2;
import app.download.PackageUtil;
import app.download.ToastUtil;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AppGuideDialogPresenter {

  @BindView(com.mobiu.downloader.R.id.o0)
  public ImageView imgBg;

  @BindView(com.mobiu.downloader.R.id.o1)
  public TextView notInterested;

  @BindView(com.mobiu.downloader.R.id.o6)
  public TextView maybeLater;

  @BindView(com.mobiu.downloader.R.id.o2)
  public ImageView appIcon;

  @BindView(com.mobiu.downloader.R.id.o3)
  public ImageView titleImage;

  @BindView(com.mobiu.downloader.R.id.o4)
  public ImageView alvatixIcon;

  @BindView(com.mobiu.downloader.R.id.kb)
  public TextView description;

  @BindView(com.mobiu.downloader.R.id.o5)
  public TextView btnInstall;

  @BindView(R.id.title)
  public TextView title;

  public static final Companion Companion = new Companion(null);

  private String matchText;

  private ArrayList<AppGuideInfo> guideInfos;

  private Dialog dialog;

  /**
   * Stays null until a guide matches, so every tracking call below checks it first.
   */
  private AppGuideTracker reporter;

  /**
   * Filled only by matchGuide from the matched guide, then tried in list order by onClickInstall.
   */
  private ArrayList<AppGuideAction> installActions;

  /**
   * Inflated once and reused, so showDialog must refuse it while a previous dialog still holds it.
   */
  private View contentView;

  /**
   * Set at most once, because matchGuide returns early once this is non-null; null means no guide
   * matched or matching has not run.
   */
  private AppGuideInfo matchedInfo;

  /**
   * The guides are the content config's "key.app_guide_tnb" list (JSON); matchText is what the
   * user is about to download, which a guide's regex is matched against.
   */
  public AppGuideDialogPresenter(Context context, String matchText) {
    this.matchText = matchText;
    this.installActions = new ArrayList<>();
    AppGuideInfo[] infos = null;
    try {
      // A parse failure is logged and leaves infos null, so the presenter then works with an empty
      // guide list instead of failing.
      infos = GsonProvider.get().fromJson(Config.getContentStringOrEmpty("key.app_guide_tnb"), AppGuideInfo[].class);
    } catch (RuntimeException e) {
      ProductionEnv.printStacktrace(e);
    }
    this.guideInfos = infos == null ? new ArrayList<AppGuideInfo>() : new ArrayList<>(Arrays.asList(infos));
    // Inflated without a parent so it can later become a Dialog's content; binding then wires the
    // fields and click handlers through the generated binding class.
    this.contentView = LayoutInflater.from(context).inflate(com.mobiu.downloader.R.layout.app_guide_dialog, null);
    ButterKnife.bind(this, contentView);
  }

  /** Shows the matched guide's texts and images. */
  private void bindGuide(AppGuideInfo info) {
    title.setText(info.getTextTitle());
    description.setText(info.getTextDescription());
    btnInstall.setText(info.getBtnInstall());
    loadImage(imgBg, info.getImgBg());
    loadImage(appIcon, info.getImgIcon());
    loadImage(titleImage, info.getImgAppName());
  }

  private static void loadImage(ImageView view, String url) {
    // Guides with an empty URL leave the view's current image untouched.
    if (url.length() != 0) {
      ImageLoader2.loadUrl(view, url);
    }
  }

  public final void show(Context context) {
    // Nothing is shown when the context does not resolve to an Activity.
    Activity activity = SystemUtil.getActivityFromContext(context);
    if (activity != null) {
      showDialog((Context) activity);
    }
  }

  /**
   * Returns false when nothing matched or the guide is skipped; otherwise returns true unless the
   * user marked that package as not interested.
   */
  public final boolean shouldShow() {
    AppGuideInfo info;

    matchGuide();
    info = matchedInfo;
    if (shouldSkip(info)) {
      return false;
    } else {
      // XOR with true negates the flag, so a package marked not interested yields false.
      return (Config.isAppGuideNotInterested(info != null ? info.getPackageName() : null) ^ true);
    }
  }

  // Skips guides that are missing, disabled or whose app is already installed
  private final boolean shouldSkip(AppGuideInfo info) {
    // Disabled guides, guides with an empty package name and guides whose app is already installed
    // are never shown.
    return info == null || (info.getPackageName().length() == 0) || !info.getEnable() || PackageUtil.isInstalled(PhoenixApplication.getAppContext(), info.getPackageName());
  }

  private final void matchGuide() {
    // This early return keeps repeated shouldShow calls from adding the same install actions
    // again.
    if (matchedInfo != null) {
      return;
    }
    // Null or empty text matches nothing, so shouldShow then returns false.
    if (matchText == null || matchText.length() == 0) {
      return;
    }
    for (AppGuideInfo info : guideInfos) {
      if (info != null) {
        Matcher matcher;
        try {
          // A guide whose regex fails to compile is skipped and the next guide is tried.
          matcher = Pattern.compile(info.getRegex()).matcher(matchText);
        } catch (Exception e) {
          e.printStackTrace();
          continue;
        }
        // find accepts a match anywhere in the text; for example, regex "tnb" matches
        // "game_tnb_v2.apk".
        if (matcher.find()) {
          matchedInfo = info;
          reporter = new AppGuideTracker(info, "download");
          ArrayList installActions = this.installActions;
          installActions.addAll((Collection)AppGuideActionFactory.INSTANCE.create(info));
          bindGuide(info);
          break;
        }
      }
    }

  }

  private final void showDialog(Context context) {
    if (contentView != null) {
      ViewParent view = contentView.getParent();
      // A non-null parent means an earlier dialog still holds the view, and Android refuses to
      // attach a view to a second parent.
      if (view != null) {
        return;
      }
      Dialog dialog = new Dialog(context, R.style.no_frame_dialog);
      dialog.setContentView(contentView);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.setCanceledOnTouchOutside(true);
      // The dialog is shown only while the activity is still valid.
      if (SystemUtil.isActivityValid(context)) {
        dialog.show();
      }
      if (reporter != null) {
        reporter.trackShow();
      }
      // Kept so the button handlers can dismiss it.
      this.dialog = dialog;
    }
  }

  @OnClick({com.mobiu.downloader.R.id.o1})
  public final void onClickNotInterested(View view) {
    AppGuideInfo info;
    info = matchedInfo;
    if (info != null) {
      String packageName = info.getPackageName();
      // Only a non-empty package name is stored as not interested.
      if (packageName != null && (packageName.length() == 0 ^ true)) {
        Config.setAppGuideNotInterested(packageName);
      }
    }
    dismissDialog();
    if (reporter != null) {
      reporter.trackNotInterested();
    }
  }

  @OnClick({com.mobiu.downloader.R.id.o6})
  public final void onClickLater(View view) {
    dismissDialog();
    if (reporter != null) {
      reporter.trackLater();
    }
  }

  @OnClick({com.mobiu.downloader.R.id.o5})
  public final void onClickInstall(View view) {
    // The dialog closes first, so it is gone even when no action handles the guide.
    dismissDialog();
    AppGuideInfo info = this.matchedInfo;
    if (info != null) {
      // The first action that can handle the guide wins
      for (AppGuideAction action : installActions) {
        Context context = view.getContext();
        // handle returns true when the action took over; the first such action ends the loop and
        // any later actions are not tried.
        if (action.handle(info, context)) {
          if (reporter != null) {
            reporter.trackClick();
          }
          return;
        }
      }
      // Reached only when no action handled the guide: a debug-only exception hook runs, then a
      // failure toast is shown.
      ProductionEnv.throwExceptForDebugging(new IllegalStateException("could not find install action"));
      ToastUtil.show(view.getContext(), (int) R.string.app_guide_failed);
    }
  }

  private final void dismissDialog() {
    if (dialog != null) {
      dialog.dismiss();
    }
    // Cleared so a second dismiss does nothing.
    this.dialog = null;
  }

  /**
   * Holds no members besides its constructors; the public one takes a marker argument and only
   * delegates.
   */
  public static final class Companion {

    private Companion() {
      super();
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }
}
