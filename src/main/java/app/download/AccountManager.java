package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.app.LoginRecreateController;
import com.alvatix.premium.app.PhoenixApplication;

import java.util.UUID;

/**
 * The user's session with the app's server, and the in-app links that need it. Sign-in is a
 * stand-in: the session is a local user made on first use (an id and an access token), with the
 * profile kept in preferences.
 */
public class AccountManager {
  private static final String PREFS = "account";

  /** The signed-in user: id, access token, birth date (millis, 0: unset), gender (0: unset). */
  public static class UserInfo {
    private final String userId;
    private final Token token;
    private final long age;
    private final int gender;

    UserInfo(String userId, Token token, long age, int gender) {
      this.userId = userId;
      this.token = token;
      this.age = age;
      this.gender = gender;
    }

    public String getUserId() {
      return userId;
    }

    public Token getToken() {
      return token;
    }

    public long getAge() {
      return age;
    }

    public int getGender() {
      return gender;
    }
  }

  public static class Token {
    private final String accessToken;

    Token(String accessToken) {
      this.accessToken = accessToken;
    }

    public String getAccessToken() {
      return accessToken;
    }
  }

  private static android.content.SharedPreferences prefs() {
    return PhoenixApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  public synchronized UserInfo getUserInfo() {
    android.content.SharedPreferences prefs = prefs();
    if (!prefs.contains("user_id")) {
      prefs.edit().putString("user_id", UUID.randomUUID().toString())
          .putString("access_token", UUID.randomUUID().toString()).apply();
    }
    return new UserInfo(prefs.getString("user_id", null), new Token(prefs.getString("access_token", null)),
        prefs.getLong("age", 0), prefs.getInt("gender", 0));
  }

  /** The signed-in user, or null while there is no session (none made yet, or signed out). */
  public synchronized UserInfo getAccount() {
    return prefs().contains("user_id") ? getUserInfo() : null;
  }

  /** Starts the session (made on first use), so that the pages that need it have one. */
  public void init() {
    getUserInfo();
  }

  /** Keeps the profile that the server accepted for userId. */
  public synchronized void updateUserInfo(String userId, long age, int gender) {
    if (userId != null && userId.equals(getUserInfo().getUserId())) {
      prefs().edit().putLong("age", age).putInt("gender", gender).apply();
    }
  }

  /**
   * Where the sign-in stand-in reports a login change: a sign-out drops the session (the next use
   * makes a new one), and the page on top is recreated once it is resumed, unless it handles the
   * change itself (LoginRecreateController).
   */
  public void onLoginResult(boolean loggedIn, Intent intent) {
    if (!loggedIn) {
      prefs().edit().clear().apply();
    }
    Activity top = PhoenixApplication.getTopActivity();
    if (top instanceof AppCompatActivity) {
      new LoginRecreateController((AppCompatActivity) top).onLoginResult(loggedIn, intent);
    }
  }

  /**
   * Opens an in-app link when a screen of the app takes it; false when none does, so the caller
   * keeps its page.
   */
  public boolean handleIntent(Context context, Bundle options, Intent intent) {
    if (context == null || intent == null
        || intent.resolveActivity(context.getPackageManager()) == null) {
      return false;
    }
    return NavigationManager.startActivitySafely(context, intent, options);
  }
}
