package app.download;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alvatix.premium.configs.Config;
import com.wandoujia.base.utils.FileUtil;

/**
 * Sets up the format list: a vertical list whose sizes are checked against the download folder.
 */
public class FormatStrategy {
    public static FormatAdapter initFormatAdapter(RecyclerView recyclerView, FormatAdapter.Listener listener) {
        FormatAdapter adapter = new FormatAdapter(listener);
        adapter.setAvailableBytes(FileUtil.getAvailableBytes(Config.getRootDir()));
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
        return adapter;
    }
}
