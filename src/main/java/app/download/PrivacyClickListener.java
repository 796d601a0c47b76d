package app.download;

import com.alvatix.premium.configs.Config;

import java.io.File;

/**
 * Moves the file into the secret folder (out of the library), or from the secret folder back into
 * the download folder (into the library).
 */
public class PrivacyClickListener implements core.SubActionListener {
    private final String path;

    public PrivacyClickListener(String path) {
        this.path = path;
    }

    /** The secret folder, with a .nomedia file that keeps the system's media scan out of it. */
    private static boolean makeSecretDir() {
        File dir = SecretFileUtil.getSecretDir();
        dir.mkdirs();
        return SecretFileUtil.createFileIfAbsent(new File(dir, ".nomedia").getPath()).exists();
    }

    @Override
    public void onAction() {
        String name = new File(path).getName();
        if (SecretFileUtil.isInSecretDir(path)) {
            String dir = Config.getContentDir(MediaFileUtil.mediaTypeOf(path) == MediaDetail.TYPE_VIDEO
                    ? Config.ContentDir.VIDEO : Config.ContentDir.AUDIO);
            if (dir != null && SecretFileUtil.moveFile(path, dir)) {
                MediaFileUtil.scanFile(new File(dir, name).getAbsolutePath());
            }
        } else if (makeSecretDir() && SecretFileUtil.moveFile(path, SecretFileUtil.getSecretDir().getAbsolutePath())) {
            MediaFileUtil.deleteMediaRecord(path);
        }
    }
}
