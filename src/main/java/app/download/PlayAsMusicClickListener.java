/*
 * Plays the file at path as audio: on action it builds an open-media action from the path, titled
 * with MediaFileUtil's base name of the file name, sets its media type to audio and executes it.
 */
package app.download;

import com.alvatix.extractor.pluginlib.utils.MediaUtil;
import com.alvatix.premium.action.OpenMediaFileAction;

import java.io.File;

/**
 * Plays a video's sound in the music player, through My files.
 */
public class PlayAsMusicClickListener implements core.SubActionListener {
    private final String path;

    public PlayAsMusicClickListener(String path) {
        this.path = path;
    }

    @Override
    public void onAction() {
        OpenMediaFileAction action = OpenMediaFileAction.ofPath(path,
                MediaFileUtil.getBaseName(new File(path).getName()), OpenMediaFileAction.From.PLAY_AS_MUSIC);
        action.mediaType = MediaUtil.MediaType.AUDIO;
        action.execute();
    }
}
