/*
 * Forwards DownloadPathEditor calls to a file-name and directory input and to an optional format
 * header. Each method checks its view for null and either does nothing or returns a neutral value
 * when that part is missing, so a panel made with the no-arg constructor can be called before
 * setFormatView and setInputView. User actions go back through the Callback interface, which both
 * child views share.
 */
package app.download;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alvatix.extractor.pluginlib.models.Format;
import com.wandoujia.base.utils.InputMethodUtil;

import kotlin.jvm.internal.Intrinsics;

public class DownloadPathPanel implements DownloadPathEditor {
    private FormatInfoView formatView;
    private FileNameInput inputView;

    /**
     * Lets subclasses or code in this package supply the parts after construction, for example
     * when the no-arg constructor was used.
     */
    protected final void setFormatView(FormatInfoView formatInfoView) {
        this.formatView = formatInfoView;
    }

    protected final void setInputView(FileNameInput fileNameInput) {
        this.inputView = fileNameInput;
    }

    public DownloadPathPanel() {
    }

    /**
     * formatView is the optional format header; without it only the input is built.
     */
    public DownloadPathPanel(View formatView, View contentView, Callback callback, boolean batchMode) {
        // These Kotlin null checks throw at once if the required view or callback is null;
        // formatView is not checked because it may be absent.
        Intrinsics.checkParameterIsNotNull(contentView, "contentView");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        if (formatView != null) {
            this.formatView = new FormatInfoView(formatView, callback);
        }
        // batchMode is passed through; in batch mode the input builds no filename field.
        this.inputView = new FileNameInput(contentView, callback, batchMode);
    }

    public void dismissKeyboard() {
        if (this.inputView != null) {
            FileNameInput fileNameInput = this.inputView;
            if (fileNameInput == null) {
                Intrinsics.throwNpe();
            }
            // filenameEdit is null in batch mode, so the keyboard is hidden only when a name field
            // exists and has focus.
            EditText filenameEdit = fileNameInput.filenameEdit;
            if (filenameEdit != null && filenameEdit.hasFocus()) {
                InputMethodUtil.hideInputMethod(filenameEdit);
            }
        }
    }

    @Override
    public void setDirectory(String dir) {
        Intrinsics.checkParameterIsNotNull(dir, "dir");
        FileNameInput fileNameInput = this.inputView;
        if (fileNameInput != null) {
            fileNameInput.setDirectory(dir);
        }
    }

    @Override
    public void setFormat(Format format) {
        Intrinsics.checkParameterIsNotNull(format, "format");
        FileNameInput fileNameInput = this.inputView;
        if (fileNameInput != null) {
            // The input takes the MIME type and default directory from the format, and the header
            // takes its labels; both are updated from the same format.
            fileNameInput.setFormat(format);
        }
        FormatInfoView formatInfoView = this.formatView;
        if (formatInfoView != null) {
            formatInfoView.setFormat(format);
        }
    }

    @Override
    public void setFileName(String name) {
        // A null or empty name is ignored, and any name already in the field stays as it is.
        if (!TextUtils.isEmpty(name)) {
            FileNameInput inputView = this.inputView;
            if (inputView != null) {
                inputView.setFilename(name);
            }
        }
    }

    /**
     * 定位到文件名
     */
    public void focusFileName() {
        FileNameInput inputView = this.inputView;
        if (inputView != null) {
            inputView.focusFilename();
        }
    }

    /**
     * 获取文件名
     */
    @Override
    public String getFileNameIfChanged() {
        FileNameInput inputView = this.inputView;
        if (inputView != null) {
            String filenameIfChanged = inputView.getFilenameIfChanged();
            if (filenameIfChanged != null) {
                return filenameIfChanged;
            }
        }
        // An empty string covers both an unchanged name and a missing input, so this method never
        // returns null.
        return "";
    }

    @Override
    public String getDirectory() {
        // Unlike getFileNameIfChanged, this returns null when there is no input.
        return this.inputView != null ? this.inputView.getDirectory() : null;
    }

    @Override
    public boolean isChanged() {
        FileNameInput inputView = this.inputView;
        // False without an input.
        return inputView != null ? inputView.isChanged() : false;
    }

    /**
     * Receives user actions from both child views; isPathLocked is also read to decide whether the
     * name may be edited and validated.
     */
    public interface Callback {
        /**
         * 取消下载
         */
        void onCancel();

        /**
         * 执行下载
         * @param format 格式
         * @param directory 文件夹路径
         * @param name 文件名
         */
        void onDownload(Format format, String directory, String name);

        /**
         * 选择文件夹
         * @param path 文件夹路径
         */
        void onPathClick(String path);

        /**
         * 是否锁定,锁定时文件名不可编辑
         */
        boolean isPathLocked();

        /**
         * Called when the format header row is clicked.
         */
        void onPanelClick();

        /**
         * Called with the overwrite checkbox's new state on every change.
         */
        void onOverwriteChanged(boolean overwrite);
    }
}
