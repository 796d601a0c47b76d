package app.download;

import com.alvatix.premium.configs.Config;
import com.wandoujia.em.common.proto.Card;
import com.wandoujia.em.common.proto.CardAnnotation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/** The files of the WhatsApp status folder: their order, and their saved copies in downloads. */
public final class StatusFiles {
    private StatusFiles() {
    }

    /** Newest first. */
    public static void sort(File[] files) {
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
    }

    /** Where a status file is saved: the video download folder, under its own name. */
    public static File savedCopy(String path) {
        return new File(Config.getVideoDownloadDir(), new File(path).getName());
    }

    /** Whether the status file was saved to downloads already (remembered per session). */
    public static boolean isCached(String path) {
        Boolean saved = StatusCache.get(path);
        if (saved == null) {
            saved = savedCopy(path).exists();
            StatusCache.put(path, saved);
        }
        return saved;
    }

    /** Copies the status file into the download folder; the saved copy, or null on failure. */
    public static File save(String path) {
        File target = savedCopy(path);
        if (!Config.isDirAvailable(target.getParent())) {
            return null;
        }
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            target.delete();
            return null;
        }
        StatusCache.put(path, true);
        MediaFileUtil.scanFile(target.getAbsolutePath());
        return target;
    }

    /** The card's place in the list (annotation 20034), or 0. */
    public static int getPosition(Card card) {
        CardAnnotation annotation = CardUtils.getAnnotation(card, 20034);
        return annotation == null || annotation.intValue == null ? 0 : annotation.intValue;
    }
}
