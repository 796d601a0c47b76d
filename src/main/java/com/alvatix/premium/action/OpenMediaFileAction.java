/*
 * Describes a media file to open, given by URL or by local path, along with a title, where the
 * request came from, and an optional media type, and lets that description travel in a Parcel.
 * Opening posts work to the main handler, which sets autoStart and hands this object to the
 * navigation manager, using the current context or the app context when none is current. Fields
 * are written to and read from the Parcel in one fixed order.
 */
package com.alvatix.premium.action;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvatix.extractor.pluginlib.utils.MediaUtil;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.app.PhoenixApplication;

import app.download.ExecutableAction;

public class OpenMediaFileAction implements Parcelable, ExecutableAction {

  public String url;
  public String title;
  public String path;
  public From from;
  public MediaUtil.MediaType mediaType;

  public boolean autoStart;

  private OpenMediaFileAction() {
  }

  /**
   * Only url is set here and path stays null; ofPath does the reverse, and neither sets mediaType.
   */
  public static OpenMediaFileAction ofUrl(String url, String title, From from) {
    OpenMediaFileAction action = new OpenMediaFileAction();
    action.url = url;
    action.title = title;
    action.from = from;
    return action;
  }

  public static OpenMediaFileAction ofPath(String path, String title, From from) {
    OpenMediaFileAction action = new OpenMediaFileAction();
    action.path = path;
    action.title = title;
    action.from = from;
    return action;
  }

  public void open(final boolean login) {
    PhoenixApplication.getMainHandler().post(new Runnable() {
      @Override
      public void run() {
        // autoStart is assigned inside the posted runnable, so it changes only when the runnable
        // runs on the main thread, not when open is called.
        autoStart = login;
        Context context = PhoenixApplication.getCurrentContext();
        if (context == null) {
          context = PhoenixApplication.getAppContext();
        }
        NavigationManager.openMediaFileInMyThings(context, OpenMediaFileAction.this);
      }
    });
  }

  @Override
  public void execute() {
    // Running as an executable action always opens with autoStart false.
    open(false);
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The write order must match the Parcel constructor's read order; a null origin is written as
   * the UNKNOWN name so it survives the round trip.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.url);
    dest.writeString(this.title);
    dest.writeString(this.path);
    dest.writeString(from == null ? From.UNKNOWN.name() : from.name());
    dest.writeString(mediaType == null ? null : mediaType.name());
    dest.writeInt(this.autoStart ? 1 : 0);
  }

  public static final Parcelable.Creator<OpenMediaFileAction> CREATOR =
      new Parcelable.Creator<OpenMediaFileAction>() {
        @Override public OpenMediaFileAction createFromParcel(Parcel source) {
          return new OpenMediaFileAction(source);
        }

        @Override public OpenMediaFileAction[] newArray(int size) {
          return new OpenMediaFileAction[size];
        }
      };

  private OpenMediaFileAction(Parcel in) {
    this.url = in.readString();
    this.title = in.readString();
    this.path = in.readString();
    // A null or unrecognized origin name falls back to UNKNOWN instead of failing.
    try {
      this.from = From.valueOf(in.readString());
    } catch (IllegalArgumentException | NullPointerException ignored) {
      from = From.UNKNOWN;
    }
    String type = in.readString();
    // A null media type stays null, and autoStart is restored from the 1 or 0 that was written.
    this.mediaType = type == null ? null : MediaUtil.MediaType.valueOf(type);
    this.autoStart = in.readInt() != 0;
  }

  public enum From {
    UNKNOWN,
    NOTIFICATION,
    TASK_CARD_BUTTON,
    MEDIA_CARD_BUTTON,
    PLAY_AS_MUSIC,
    EXO_PLAY_ERROR,
    BT_MOVIE_FILES,
  }
}
