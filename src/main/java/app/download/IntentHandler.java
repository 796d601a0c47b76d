package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alvatix.extractor.pluginlib.utils.MediaUtil;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.action.OpenMediaFileAction;
import com.alvatix.premium.activity.VideoPlayerFullScreenActivity;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.service.PlayerService;
import com.alvatix.premium.share.GenericFileProvider;
import com.alvatix.util.ProductionEnv;

import java.io.File;

/**
 * Carries out what an intent to My files asks for: the media file of its "open_media_param"
 * action is opened in the player.
 */
public final class IntentHandler {

    public static void handle(Activity activity, Intent intent) {
        OpenMediaFileAction action = intent == null ? null
                : (OpenMediaFileAction) intent.getParcelableExtra("open_media_param");
        if (action == null) {
            return;
        }
        String path = action.path;
        if (path == null && action.url != null) {
            MediaDetail detail = DataManager.getInstance(activity).findDetail(action.url).toBlocking().first();
            path = detail != null ? detail.getFilePath() : null;
        }
        if (path != null) {
            openFile(activity, path, action.mediaType == MediaUtil.MediaType.AUDIO);
        }
    }

    /**
     * Audio (or a video asMusic) goes to the built-in music player, video to the built-in video
     * player, unless another default player was chosen in the settings: then that app gets the
     * file.
     */
    public static void openFile(Context context, String path, boolean asMusic) {
        if (path == null || !new File(path).isFile()) {
            return;
        }
        boolean video = !asMusic && MediaFileUtil.mediaTypeOf(path) == MediaDetail.TYPE_VIDEO;
        String playerPackage = Config.getDefaultPlayerPackageName(video);
        if (!TextUtils.isEmpty(playerPackage) && !Config.isBuiltinPlayer(video)) {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(GenericFileProvider.getContentUri(context, Uri.fromFile(new File(path))),
                            video ? "video/*" : "audio/*")
                    .setPackage(playerPackage)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
                return;
            } catch (RuntimeException e) {
                ProductionEnv.logException(e);
            }
        }
        if (video) {
            VideoPlayerFullScreenActivity.launch(context, path);
        } else {
            PlayerService.play(context, path, asMusic);
            NavigationManager.openMusicPlayer(context);
        }
    }
}
