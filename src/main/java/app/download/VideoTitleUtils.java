package app.download;

import java.io.File;

public class VideoTitleUtils {
    /**
     * The file's name without its folder and extension.
     */
    public static String getTitleFromPath(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
