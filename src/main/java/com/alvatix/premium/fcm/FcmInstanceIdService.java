package com.alvatix.premium.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.iid.InstanceIdResult;
import com.alvatix.premium.app.PhoenixApplication;
import com.wandoujia.base.config.GlobalConfig;

import app.download.AnalyticsManager;
import app.download.PushTokenReporter;

/**
 * Refreshes the FCM token manually and checks Google Play services availability.
 */
public class FcmInstanceIdService extends FirebaseInstanceIdService {

  @Override
  public void onTokenRefresh() {
    // With no Firebase project set up there is no FirebaseApp, and no token to report.
    if (!FirebaseApp.getApps(this).isEmpty()) {
      refreshFcmToken();
    }
  }

  public static void refreshFcmToken() {
    Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
    task.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
      @Override
      public void onSuccess(InstanceIdResult instanceIdResult) {
        String oldFcmToken = GlobalConfig.getFcmToken();
        String newFcmToken = instanceIdResult.getToken();

        // Skip it if token doesn't change.
        if (oldFcmToken != null && TextUtils.equals(oldFcmToken, newFcmToken)) {
          return;
        }

        GlobalConfig.setFcmToken(newFcmToken);
        PushTokenReporter.getInstance().reportToken();

        AnalyticsManager.getInstance().reportToken();
      }
    });
    task.addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(Exception e) {
      }
    });
    task.addOnCanceledListener(new OnCanceledListener() {
      @Override
      public void onCanceled() {
      }
    });
  }

  /**
   * @param context The context passed to GoogleApiAvailability.
   * @return The status code of Google Play Services, or -1 if it can't be read.
   */
  public static int getPlayServicesStatus(Context context) {
    try {
      return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return -1;
  }

  /**
   * @return true if Google Play services is available.
   */
  public static boolean isPlayServicesAvailable() {
    return getPlayServicesStatus(PhoenixApplication.getAppContext()) == ConnectionResult.SUCCESS;
  }
}
