package app.download;

import com.alvatix.extractor.pluginlib.models.Format;

public interface DownloadPathEditor {
    String getFileNameIfChanged();

    void setFileName(String name);

    void setFormat(Format format);

    void setDirectory(String dir);

    String getDirectory();

    /**
     * Returns whether the chosen directory differs from the default.
     */
    boolean isChanged();
}
