package app.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvatix.util.ProductionEnv;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Actions;

/**
 * The browser history: the latest visit of each page, newest first, at most MAX_COUNT pages,
 * kept in shared preferences; each visit is also sent to the app's server, whose history list the
 * History page shows.
 */
public class HistoryManager {
  static final int MAX_COUNT = 200;
  private final SharedPreferences prefs;

  public HistoryManager(Context context) {
    prefs = context.getSharedPreferences("pref.history", Context.MODE_PRIVATE);
  }

  public synchronized void add(HistoryRecord record) {
    JSONArray old = load();
    JSONArray records = new JSONArray();
    try {
      records.put(new JSONObject().put("url", record.url).put("title", record.title)
          .put("cover_url", record.coverUrl).put("time", record.time));
      for (int i = 0; i < old.length() && records.length() < MAX_COUNT; i++) {
        JSONObject item = old.getJSONObject(i);
        if (!item.optString("url").equals(record.url)) {
          records.put(item);
        }
      }
    } catch (JSONException e) {
      return;
    }
    prefs.edit().putString("records", records.toString()).apply();
    ListApi.getInstance().service().addHistory(record.url, record.title)
        .subscribe(Actions.empty(), ProductionEnv.debuggingThrowableAction());
  }

  private JSONArray load() {
    try {
      return new JSONArray(prefs.getString("records", "[]"));
    } catch (JSONException e) {
      return new JSONArray();
    }
  }
}
