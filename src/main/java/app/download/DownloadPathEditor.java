package app.download;

import com.alvatix.extractor.pluginlib.models.Format;

public interface DownloadPathEditor {
    String getFileNameIfChanged();

    void setFileName(String str);

    void setFormat(Format format);

    void setDirectory(String str);

    String getDirectory();

    /**
     * Returns whether the chosen directory differs from the default.
     */
    boolean isChanged();
}
