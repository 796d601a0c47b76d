package com.mobiu.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvatix.premium.configs.Config;
import com.alvatix.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Run by Launch (not a test: surefire's includes do not match it). Starts the app as the launcher
 * does, lets each screen's work finish, follows every activity that gets started and prints each
 * screen's views (class, id, text), menus and web pages.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBoot {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app's server: the one that API_URL names (an AppServer started as the README says),
        // else the stand-in on a free port
        String api = System.getenv("API_URL");
        Config.setCustomApiUrl(api != null ? api : new AppServer(0).url());
        System.out.println("app server " + Config.getApiBaseUrl());
        // the user allows storage access when the home asks for it
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("application " + app.getClass().getName());
        for (int screen = 0; intent != null && screen < 5; screen++) {
            intent = show(app, intent);
        }
    }

    /** Starts the activity of the intent, prints it, and returns the next started intent. */
    private static Intent show(Application app, Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info != null ? info.activityInfo.name : null;
        if (name == null) {
            System.out.println("no activity for " + intent);
            return null;
        }
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Intent next = null;
        for (int i = 0; i < 500 && next == null && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle(); // runs what the screen posted, AsyncTask results too
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(10);
            }
        }
        if (next == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        System.out.println();
        System.out.println("== " + type.getSimpleName() + " (" + intent.getAction() + ")"
                + (activity.isFinishing() ? ", finished" : ""));
        dump(activity.getWindow().getDecorView(), "");
        return next;
    }

    private static void dump(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) {
            line.append(" page=").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof Toolbar) {
            if (((Toolbar) view).getTitle() != null) {
                line.append(" title=\"").append(((Toolbar) view).getTitle()).append('"');
            }
            Menu menu = ((Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                line.append(i == 0 ? " menu: " : ", ").append(menu.getItem(i).getTitle());
            }
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
