/*
 * show lists the current video and music player summaries. Picking one opens a single-choice list
 * made of the built-in player plus the other apps that handle a VIEW of that media type. The
 * choice is saved with Config.setDefaultPlayer, and getPlayerSummary reads the stored name back
 * for display.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.alvatix.premium.configs.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the default video player and music player: the built-in one or an installed app that
 * plays that kind of file.
 */
public class DefaultPlayerDialog {
    /**
     * Stands for the built-in player at index 0 of the packages list and in the stored setting.
     */
    private static final String BUILTIN_PACKAGE = "alvatix.builtin.player";
    private final Activity activity;

    public DefaultPlayerDialog(Activity activity) {
        this.activity = activity;
    }

    /** "Video player: VLC" / "Music player: Built-in player". */
    public static String getPlayerSummary(Context context, boolean video) {
        String name = Config.getDefaultPlayerName(video);
        // An unset name and a stored built-in choice both show as the built-in player's label.
        if (TextUtils.isEmpty(name) || Config.isBuiltinPlayer(video)) {
            name = context.getString(com.wandoujia.rpc.R.string.builtin_player);
        }
        return context.getString(video ? com.wandoujia.rpc.R.string.default_video_player
                : com.wandoujia.rpc.R.string.default_music_player, name);
    }

    public void show() {
        String[] items = {getPlayerSummary(activity, true), getPlayerSummary(activity, false)};
        new AlertDialog.Builder(activity)
                .setTitle(com.wandoujia.rpc.R.string.setting_default_player_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the video summary and item 1 the music one, in the order of
                        // items.
                        choosePlayer(which == 0);
                    }
                })
                .show();
    }

    private void choosePlayer(final boolean video) {
        PackageManager pm = activity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The sample file URI and wildcard type serve only to ask which activities open video or
        // audio.
        intent.setDataAndType(Uri.parse("file:///sdcard/sample"), video ? "video/*" : "audio/*");
        final List<String> names = new ArrayList<>();
        final List<String> packages = new ArrayList<>();
        names.add(activity.getString(com.wandoujia.rpc.R.string.builtin_player));
        packages.add(BUILTIN_PACKAGE);
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            // Skips this app and any package already listed, so an app with several matching
            // activities appears once; names and packages stay index-aligned.
            if (!packages.contains(packageName) && !packageName.equals(activity.getPackageName())) {
                names.add(String.valueOf(info.loadLabel(pm)));
                packages.add(packageName);
            }
        }
        // Pre-checks the stored package; when it is unset or not among the listed apps, indexOf
        // gives -1 and max turns that into 0, the built-in player.
        int checked = Math.max(0, packages.indexOf(Config.getDefaultPlayerPackageName(video)));
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(names.toArray(new String[0]), checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes both lists alike, so the saved name and package belong to
                        // the same entry.
                        Config.setDefaultPlayer(video, names.get(which), packages.get(which));
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
