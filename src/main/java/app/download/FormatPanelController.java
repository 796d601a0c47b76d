/*
 * Holds one DownloadPathPanel, made on the first showDownloadPath, and swaps visibility between
 * the format list area and the path area. Each showDownloadPath stores its callback, and the
 * panel's forwarding callback always calls the latest one. The getters and setDownloadPath fall
 * back to defaults before the panel exists.
 */
package app.download;

import android.view.View;

import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.premium.dialog.ChooseFormatPopupFragment;
import com.alvatix.premium.dialog.choose_format.ChooseFormatABTestHelper;
import com.alvatix.premium.views.CommonPopupView;
import com.mobiu.downloader.R;

/**
 * Switches the chooser between its format list and the download path panel (name and folder) of
 * the clicked format.
 */
public class FormatPanelController {
    /**
     * Time given to the keyboard to close before a posted task runs.
     */
    private static final long KEYBOARD_HIDE_DELAY_MS = 200;
    private final View rootView;
    private final View listArea;
    private final View pathArea;
    private final ChooseFormatABTestHelper abTestHelper;
    private DownloadPathPanel panel;
    /**
     * Replaced on every showDownloadPath; read only by the panel's forwarding callback.
     */
    private DownloadPathPanel.Callback current;

    public FormatPanelController(ChooseFormatPopupFragment fragment, View rootView, CommonPopupView popupView,
                                 ChooseFormatABTestHelper abTestHelper) {
        this.rootView = rootView;
        this.abTestHelper = abTestHelper;
        this.listArea = rootView.findViewById(R.id.format_list_area);
        this.pathArea = rootView.findViewById(R.id.download_path_panel);
    }

    public void showDownloadPath(Format format, String title, DownloadPathPanel.Callback callback) {
        current = callback;
        if (panel == null) {
            // One panel for all clicks; it forwards to the callback of the latest click.
            panel = new DownloadPathPanel(rootView.findViewById(R.id.format_info), pathArea, new DownloadPathPanel.Callback() {
                @Override
                public void onCancel() {
                    current.onCancel();
                }

                @Override
                public void onDownload(Format format, String directory, String name) {
                    current.onDownload(format, directory, name);
                }

                @Override
                public void onPathClick(String path) {
                    current.onPathClick(path);
                }

                @Override
                public boolean isPathLocked() {
                    return current.isPathLocked();
                }

                @Override
                public void onPanelClick() {
                    current.onPanelClick();
                }

                @Override
                public void onOverwriteChanged(boolean overwrite) {
                    current.onOverwriteChanged(overwrite);
                }
            }, false);
        }
        // The format and title are pushed on every call, so a reused panel shows the latest click.
        panel.setFormat(format);
        panel.setFileName(title);
        listArea.setVisibility(View.GONE);
        pathArea.setVisibility(View.VISIBLE);
        // The header shows unless the A/B helper says to hide it; showFormatList always shows it
        // again.
        rootView.findViewById(R.id.choose_format_header).setVisibility(abTestHelper.isHeaderHidden() ? View.GONE : View.VISIBLE);
    }

    public void showFormatList(boolean keyboardShown) {
        // The keyboard is only dismissed when the caller says it is up and a panel exists.
        if (panel != null && keyboardShown) {
            panel.dismissKeyboard();
        }
        pathArea.setVisibility(View.GONE);
        listArea.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.choose_format_header).setVisibility(View.VISIBLE);
    }

    public void runAfterKeyboardHidden(Runnable task) {
        if (panel != null) {
            panel.dismissKeyboard();
        }
        // Posted on the root view after the delay, whether or not a panel existed to close the
        // keyboard.
        rootView.postDelayed(task, KEYBOARD_HIDE_DELAY_MS);
    }

    public String getFileNameIfChanged() {
        // Empty string before any panel exists.
        return panel == null ? "" : panel.getFileNameIfChanged();
    }

    public String getSelectedDir() {
        // Null before any panel exists.
        return panel == null ? null : panel.getDirectory();
    }

    public void setDownloadPath(String path) {
        // A path set before the first showDownloadPath is dropped, not kept for the panel.
        if (panel != null) {
            panel.setDirectory(path);
        }
    }
}
