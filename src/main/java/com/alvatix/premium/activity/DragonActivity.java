/*
 * Shows a developer settings screen whose toggles, text fields and buttons read and write app
 * settings, mostly through Config preferences, MusicBarHelper, PlayerSwitch and GlobalConfig.
 * onCreate first finds the views and wires the buttons. It then loads the stored values into the
 * widgets and only after that attaches the toggle listeners, so loading never writes back through
 * a toggle listener. Most changes end in showRestartHint, which shows a toast and relaunches the
 * home screen shortly after. An incoming intent with a randomid URI sets the bucket id directly
 * and closes the screen.
 */
package com.alvatix.premium.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mobiu.downloader.R;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.config.GlobalConfig;
import com.wandoujia.base.config.OverridableConfig;

import java.lang.reflect.Method;

import app.download.AppComponent;
import app.download.Injector;
import common.CookieStore;
import app.download.MusicBarHelper;
import common.PlayerSwitch;

public class DragonActivity extends BaseSwipeBackActivity implements
        View.OnClickListener {

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DragonActivity.class);
        context.startActivity(intent);
    }

    /**
     * Tracks whether the "api" preference currently says online. It starts from isOnlineApi in
     * initViews and is flipped by the API switch button, so the button label and the stored value
     * stay in step.
     */
    public boolean onlineApi;
    private CookieStore cookieStore;
    private EditText intConfigInput;
    private Button clearCookieButton;
    private EditText customHostInput;
    private EditText apiUrlInput;
    private Button apiSwitchButton;
    private Button resetButton;
    private Button applyIntConfigButton;

    private ToggleButton firstLaunchToggle;
    private ToggleButton forceRestartToggle;
    private ToggleButton alternateToggle;
    private ToggleButton customHostToggle;
    private ToggleButton sensorTrackerDebugToggle;
    private ToggleButton debugLoggerToggle;
    private ToggleButton searchPluginDebugToggle;
    private ToggleButton youtubeContentModeToggle;
    private ToggleButton whatsappModeToggle;
    private ToggleButton feedPlaybackToggle;
    private ToggleButton feedVideoDetailToggle;
    private ToggleButton forceExoPlayerToggle;
    private ToggleButton forceWebviewPlayerToggle;
    private ToggleButton showVideoMetaToggle;
    private ToggleButton showExtractFromToggle;
    private ToggleButton spareToggle;
    private ToggleButton sessionToggle;
    private ToggleButton demoAdToggle;

    private TextView utmCampaignText;
    private View debugSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before any view is wired because the clear-cookie click handler calls it.
        cookieStore = ((AppComponent) Injector.getComponent(getApplicationContext())).get(CookieStore.class);

        setContentView(R.layout.hy);
        // initViews must run first: it assigns every widget field that bindConfigValues and
        // bindListeners dereference.
        initViews();
        // Values are loaded before bindListeners attaches the toggle listeners. Otherwise each
        // setChecked here would write the preference back and pop a restart hint.
        bindConfigValues();
        bindListeners();
        attachDebugEntry();
        // Runs last because a matching intent finishes the activity right after the screen has
        // been built.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets a new randomid URI take effect when this existing instance receives the intent
        // instead of a new one being created.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        Uri uri = intent.getData();
        // Only the randomid scheme is handled; any other data URI is ignored and the screen stays
        // open.
        if (!TextUtils.equals(uri.getScheme(), "randomid")) {
            return;
        }
        try {
            Config.setBucketId(Integer.parseInt(uri.getAuthority()));
            if (intent.getBooleanExtra("mock_first_launch", false)) {
                // The extra can only force first launch on; an absent or false extra leaves the
                // stored flag unchanged.
                Config.setFirstLaunch(true);
            }
            finish();
        } catch (NumberFormatException e) {
            ProductionEnv.printStacktrace(e);
        }
    }

    private void bindConfigValues() {
        // An empty stored URL leaves the field's layout default in place rather than writing an
        // empty string.
        if (!TextUtils.isEmpty(Config.getCustomApiUrl())) {
            apiUrlInput.setText(Config.getCustomApiUrl());
        }
        firstLaunchToggle.setChecked(MusicBarHelper.isFirstLaunch());
        forceRestartToggle.setChecked(MusicBarHelper.isForceRestart());
        alternateToggle.setChecked(MusicBarHelper.isAlternate());
        sessionToggle.setChecked(MusicBarHelper.isSessionEnabled());
        customHostToggle.setChecked(MusicBarHelper.isCustomHostEnabled());
        // The TextWatcher from initViews is already attached, so this setText calls setCustomHost
        // again with the value just read.
        customHostInput.setText(MusicBarHelper.getCustomHost());
        // The host field is editable only while the custom-host toggle is on; the toggle listener
        // keeps this in step afterwards.
        customHostInput.setEnabled(MusicBarHelper.isCustomHostEnabled());
        sensorTrackerDebugToggle.setChecked(Config.getPreferences().getBoolean("sensor_tracker_debug", false));
        debugLoggerToggle.setChecked(OverridableConfig.isDebugLoggerEnabled());
        utmCampaignText.setText("utmCampaign:" + Config.getUtmCampaign());
        searchPluginDebugToggle.setChecked(Config.getPreferences().getBoolean("search_plugin_debug", false));
        youtubeContentModeToggle.setChecked(Config.getPreferences().getBoolean("disable_youtube_content_mode", false));
        whatsappModeToggle.setChecked(Config.getPreferences().getBoolean("disable_whatsapp_mode", false));
        feedPlaybackToggle.setChecked(Config.getPreferences().getBoolean("backdoor.is_feed_playback_enabled", false));
        feedVideoDetailToggle.setChecked(Config.getPreferences().getBoolean("backdoor.is_feed_video_detail_enabled", false));
        forceExoPlayerToggle.setChecked(PlayerSwitch.isForceExo());
        forceWebviewPlayerToggle.setChecked(PlayerSwitch.isForceWebview());
        showVideoMetaToggle.setChecked(Config.getPreferences().getBoolean("backdoor.show_video_meta", false));
        showExtractFromToggle.setChecked(Config.shouldShowExtractFromWhenPlayback());
        // Shows the current bucket id as text so the apply button can parse an edited value back.
        intConfigInput.setText(String.valueOf(Config.getBucketId()));
        demoAdToggle.setChecked(Config.getPreferences().getBoolean("key.enable_demo_ad", false));
    }

    private void initViews() {
        apiUrlInput = (EditText) findViewById(R.id.x6);
        findViewById(R.id.x7).setOnClickListener(this);
        apiSwitchButton = (Button) findViewById(R.id.x9);
        // Read once here; afterwards the click handler updates the field and the preference
        // together.
        onlineApi = isOnlineApi();
        apiSwitchButton.setText(onlineApi ? "online api (click to switch)" : "staging api (click to switch)");
        apiSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click writes the opposite value into the "api" preference: "staging" when
                // currently online, "online" otherwise.
                if (onlineApi) {
                    apiSwitchButton.setText("staging api (click to switch)");
                    Config.getPreferences().edit().putString("api", "staging").apply();
                    onlineApi = false;
                    showRestartHint(v.getContext());
                } else {
                    apiSwitchButton.setText("online api (click to switch)");
                    Config.getPreferences().edit().putString("api", "online").apply();
                    onlineApi = true;
                    showRestartHint(v.getContext());
                }
            }
        });
        debugSection = findViewById(R.id.x_);
        clearCookieButton = (Button) findViewById(R.id.xa);
        clearCookieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the injected cookie store at once; unlike most actions here it shows a
                // short toast and no restart.
                cookieStore.clear();
                Toast.makeText(DragonActivity.this, "Cookie cleared", Toast.LENGTH_SHORT).show();
            }
        });
        customHostInput = (EditText) findViewById(R.id.xf);
        customHostInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is stored immediately, keystroke by keystroke, with no separate apply
                // button.
                MusicBarHelper.setCustomHost(s.toString());
            }
        });
        firstLaunchToggle = (ToggleButton) findViewById(R.id.xc);
        forceRestartToggle = (ToggleButton) findViewById(R.id.xd);
        alternateToggle = (ToggleButton) findViewById(R.id.xb);
        feedPlaybackToggle = (ToggleButton) findViewById(R.id.xl);
        feedVideoDetailToggle = (ToggleButton) findViewById(R.id.xm);
        forceExoPlayerToggle = (ToggleButton) findViewById(R.id.xn);
        forceWebviewPlayerToggle = (ToggleButton) findViewById(R.id.xo);
        showVideoMetaToggle = (ToggleButton) findViewById(R.id.xp);
        showExtractFromToggle = (ToggleButton) findViewById(R.id.xx);
        customHostToggle = (ToggleButton) findViewById(R.id.xe);
        spareToggle = (ToggleButton) findViewById(R.id.y6);
        sensorTrackerDebugToggle = (ToggleButton) findViewById(R.id.xg);
        debugLoggerToggle = (ToggleButton) findViewById(R.id.xi);
        utmCampaignText = (TextView) findViewById(R.id.x8);
        searchPluginDebugToggle = (ToggleButton) findViewById(R.id.xh);
        youtubeContentModeToggle = (ToggleButton) findViewById(R.id.y7);
        whatsappModeToggle = (ToggleButton) findViewById(R.id.y8);
        demoAdToggle = (ToggleButton) findViewById(R.id.yb);
        resetButton = (Button) findViewById(R.id.y9);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.setInitialized(false);
                PhoenixApplication.getInstance().resetState();
                showRestartHint(DragonActivity.this);
            }
        });
        intConfigInput = (EditText) findViewById(R.id.xj);
        applyIntConfigButton = (Button) findViewById(R.id.xk);
        applyIntConfigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty or non-numeric text throws NumberFormatException, which is only
                    // printed, so the bucket id stays unchanged and no restart hint is shown; "7"
                    // or "-3" are stored as they are.
                    int newValue = Integer.parseInt(intConfigInput.getText().toString());
                    Config.setBucketId(newValue);
                    showRestartHint(v.getContext());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        sessionToggle = (ToggleButton) findViewById(R.id.y_);

        // These views are hidden but their values are still loaded and their listeners still
        // bound.
        debugSection.setVisibility(View.GONE);
        clearCookieButton.setVisibility(View.GONE);
        searchPluginDebugToggle.setVisibility(View.GONE);
        sessionToggle.setVisibility(View.GONE);

        // The count, enabled and forced fields must hold integers. Enabled and forced are true
        // only when positive: "1" gives true, while "0" and "-1" give false. When one of them is
        // not an integer, nothing is stored and no restart hint appears.
        findViewById(R.id.xw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int count = Integer.parseInt(((TextView) findViewById(R.id.xq)).getText().toString());
                    boolean enabled = Integer.parseInt(((TextView) findViewById(R.id.xt)).getText().toString()) > 0;
                    boolean forced = Integer.parseInt(((TextView) findViewById(R.id.xv)).getText().toString()) > 0;
                    Config.setBackdoorCount(count);
                    Config.setBackdoorLabel(((TextView) findViewById(R.id.xr)).getText().toString());
                    Config.setBackdoorValue(((TextView) findViewById(R.id.xs)).getText().toString());
                    Config.setBackdoorEnabled(enabled);
                    Config.setBackdoorForced(forced);
                    Config.setBackdoorExtra(((TextView) findViewById(R.id.xu)).getText().toString());
                    showRestartHint(v.getContext());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.y3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is stored as typed, including an empty string, with no validation.
                Config.setBackdoorText(((TextView) findViewById(R.id.y2)).getText().toString());
                showRestartHint(v.getContext());
            }
        });
        findViewById(R.id.xz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the other text setters here, stores the raw field text, even when empty.
                Config.setBackdoorParam(((TextView) findViewById(R.id.xy)).getText().toString());
                showRestartHint(v.getContext());
            }
        });
        findViewById(R.id.y1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the raw field text, even when empty, then shows the restart hint.
                Config.setBackdoorTag(((TextView) findViewById(R.id.y0)).getText().toString());
                showRestartHint(v.getContext());
            }
        });
        findViewById(R.id.y5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Needs an integer like the bucket field: a bad value is only printed and
                    // nothing changes.
                    GlobalConfig.setNeedShowEditUserInfoCount(Integer.parseInt(((TextView) findViewById(R.id.y4)).getText().toString()));
                    showRestartHint(v.getContext());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindListeners() {
        firstLaunchToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored without a restart hint, unlike forceRestart and session below.
                MusicBarHelper.setFirstLaunch(isChecked);
            }
        });
        forceRestartToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MusicBarHelper.setForceRestart(isChecked);
                // Uses the application context for the toast; the listener runs on the main
                // thread, so showRestartHint's Handler still finds a Looper.
                showRestartHint(PhoenixApplication.getAppContext());
            }
        });
        alternateToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MusicBarHelper.setAlternate(isChecked);
            }
        });
        customHostToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Also enables or disables the host field so it matches the state loaded in
                // bindConfigValues.
                MusicBarHelper.setCustomHostEnabled(isChecked);
                customHostInput.setEnabled(isChecked);
            }
        });
        bindPrefToggle(sensorTrackerDebugToggle, "sensor_tracker_debug");
        // The debug logger key comes from OverridableConfig, while the other toggles here use
        // literal preference keys.
        bindPrefToggle(debugLoggerToggle, OverridableConfig.BACKDOOR_IS_DEBUG_LOGGER_ENABLED);
        bindPrefToggle(searchPluginDebugToggle, "search_plugin_debug");
        bindPrefToggle(youtubeContentModeToggle, "disable_youtube_content_mode");
        bindPrefToggle(feedPlaybackToggle, "backdoor.is_feed_playback_enabled");
        bindPrefToggle(feedVideoDetailToggle, "backdoor.is_feed_video_detail_enabled");
        bindPrefToggle(whatsappModeToggle, "disable_whatsapp_mode");
        bindPrefToggle(showExtractFromToggle, "backdoor.show_extract_from_when_playback");
        // The callback runs after the new value has been applied. If PlayerSwitch then reports exo
        // forced, the webview preference is set to false, but the webview toggle on screen is not
        // re-checked.
        bindPrefToggle(forceExoPlayerToggle, "backdoor.force_use_exo_player", true, new Runnable() {
            @Override
            public void run() {
                if (PlayerSwitch.isForceExo()) {
                    Config.getPreferences().edit().putBoolean("backdoor.force_use_webview_player", false).apply();
                }
            }
        });
        // Mirror of the exo toggle: forcing webview clears the exo preference key.
        bindPrefToggle(forceWebviewPlayerToggle, "backdoor.force_use_webview_player", true, new Runnable() {
            @Override
            public void run() {
                if (PlayerSwitch.isForceWebview()) {
                    Config.getPreferences().edit().putBoolean("backdoor.force_use_exo_player", false).apply();
                }
            }
        });
        // No restart for this toggle; the callback only tells the user where the change shows up.
        bindPrefToggle(showVideoMetaToggle, "backdoor.show_video_meta", false, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DragonActivity.this, "Return to feed and scroll up !", Toast.LENGTH_SHORT).show();
            }
        });
        sessionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MusicBarHelper.setSessionEnabled(isChecked);
                showRestartHint(PhoenixApplication.getAppContext());
            }
        });
    }

    private static void bindPrefToggle(ToggleButton toggle, final String key) {
        // Defaults to a restart hint and no callback.
        bindPrefToggle(toggle, key, true, null);
    }

    private static void bindPrefToggle(ToggleButton toggle, final String key,
            final Boolean restart, final Runnable onChanged) {
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() updates the in-memory preferences at once, so the callback below reads
                // the new value even before the disk write finishes.
                Config.getPreferences().edit().putBoolean(key, isChecked).apply();
                // Unboxes the Boolean, so the hint comes before onChanged runs.
                if (restart) {
                    showRestartHint(buttonView.getContext());
                }
                if (onChanged != null) {
                    onChanged.run();
                }
            }
        });
    }

    private void attachDebugEntry() {
        try {
            // Looks the class up by name at run time. The button is made visible and wired only
            // when the lookup succeeds.
            final Class<?> clazz = Class.forName("com.alvatix.premium.activity.DebugSettingsActivity");
            findViewById(R.id.ya).setVisibility(View.VISIBLE);
            findViewById(R.id.ya).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The method is called with a null receiver, so it must be static and take
                        // a Context. Any reflection failure is caught and ignored, and the click
                        // then does nothing.
                        Method method = clazz.getMethod("launchDebug", Context.class);
                        method.invoke(null, DragonActivity.this);
                    } catch (Exception ex) {
                    }
                }
            });
        } catch (ClassNotFoundException e) {
            // the entry stays hidden when the class is absent
        }
    }

    public static boolean isOnlineApi() {
        // A missing "api" preference counts as online, and any stored value other than "online"
        // counts as staging.
        return TextUtils.equals("online", Config.getPreferences().getString("api", "online"));
    }

    /**
     * new Handler() binds to the calling thread's Looper and throws on a thread without one, so
     * this must be called from the main thread. After the toast the app relaunches its home.
     */
    public static void showRestartHint(final Context context) {
        Toast.makeText(context, "Restarting to take effect...", Toast.LENGTH_LONG).show();
        // The relaunch is posted for 1500 ms later, so this method returns at once and the toast
        // stays visible during the wait.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NavigationManager.relaunchHomeDelayed(context);
            }
        }, 1500);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the save-URL button uses the activity as its listener; other ids fall through
        // silently.
        if (id == R.id.x7) {
            // The typed URL is stored unchecked. An empty value is saved but not shown again by
            // bindConfigValues.
            Config.setCustomApiUrl(apiUrlInput.getText().toString());
            showRestartHint(v.getContext());
        }
    }
}
