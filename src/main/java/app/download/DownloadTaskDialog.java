/*
 * Shows a dialog with two number pickers, one for Wi-Fi and one for cellular data, seeded from the
 * stored settings. OK writes both back to Config, where DownloadTaskManager reads them to size its
 * pool; Cancel closes without saving.
 */
package app.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alvatix.premium.configs.Config;

/** Chooses how many downloads run at once on Wi-Fi and on cellular data (1 to 5). */
public class DownloadTaskDialog {
    private static final int MAX_TASKS = 5;
    private final Activity activity;

    public DownloadTaskDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Adds a label and a picker to the layout. A stored value outside 1 to 5 is clamped, so 0
     * shows as 1 and 8 as 5.
     */
    private NumberPicker addPicker(LinearLayout layout, int labelRes, int value) {
        TextView label = new TextView(activity);
        label.setText(labelRes);
        layout.addView(label);
        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(1);
        picker.setMaxValue(MAX_TASKS);
        picker.setValue(Math.max(1, Math.min(MAX_TASKS, value)));
        layout.addView(picker);
        return picker;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // This is 16 dp in pixels, so at density 2.0 it is 32 px; the bottom gets no padding above
        // the buttons.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        final NumberPicker wifi = addPicker(layout, com.wandoujia.rpc.R.string.setting_download_task_wifi, Config.getWifiDownloadThread());
        final NumberPicker cellular = addPicker(layout, com.wandoujia.rpc.R.string.setting_download_task_cellular, Config.getDataDownloadThread());
        new AlertDialog.Builder(activity)
                .setTitle(com.wandoujia.rpc.R.string.setting_download_task_title)
                .setView(layout)
                .setPositiveButton(com.wandoujia.rpc.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The pickers are read only on OK, so turning a picker and then cancelling
                        // changes nothing.
                        Config.setWifiDownloadThread(wifi.getValue());
                        Config.setDataDownloadThread(cellular.getValue());
                    }
                })
                .setNegativeButton(com.wandoujia.rpc.R.string.cancel, null)
                .show();
    }
}
