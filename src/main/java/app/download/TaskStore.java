/*
 * Stores download tasks as rows of one SQLite table, opened lazily through a single shared helper.
 * save inserts a task that has no row id yet and records the new id on it, or updates the row with
 * that id. Every lookup goes through query, which rebuilds TaskInfo objects from the rows in _id
 * order, with enums stored by name. Writes and query are synchronized on the class, so they don't
 * interleave on the shared database.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.taskManager.datasets.TaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the download task list in SQLite, so it survives restarts.
 */
public class TaskStore {
    /**
     * Null until the first db() call creates it; after that it is kept for the rest of the
     * process.
     */
    private static SQLiteOpenHelper helper;

    /**
     * Synchronized so two threads can't each create a helper; once opened, the helper hands back
     * the same writable database on every call.
     */
    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            Context context = PhoenixApplication.getAppContext();
            helper = new SQLiteOpenHelper(context, "download_tasks.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Enum fields are kept as their names in TEXT columns, and the boolean
                    // music_edited as 0 or 1; these column names must match the keys used by save
                    // and query.
                    db.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, task_key TEXT, url TEXT, title TEXT,"
                            + " mime TEXT, source TEXT, task_type TEXT, content_type TEXT, status TEXT, percent INTEGER,"
                            + " total INTEGER, downloaded INTEGER, music_edited INTEGER, path TEXT)");
                }

                // The schema is at version 1, so there are no upgrade steps to run.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public static synchronized void save(TaskInfo task) {
        ContentValues v = new ContentValues();
        v.put("task_key", task.taskKey);
        v.put("url", task.url);
        v.put("title", task.title);
        v.put("mime", task.mimeType);
        v.put("source", task.source);
        v.put("task_type", task.taskType.name());
        v.put("content_type", task.contentType.name());
        v.put("status", task.status.name());
        v.put("percent", task.percent);
        v.put("total", task.totalBytes);
        v.put("downloaded", task.downloadedBytes);
        v.put("music_edited", task.musicInfoEdited ? 1 : 0);
        v.put("path", task.getFilePath());
        // A negative id marks a task that was never stored. insert returns the new row id, or -1
        // on failure, in which case the task stays unstored and the next save tries to insert
        // again.
        if (task.id < 0) {
            task.id = db().insert("tasks", null, v);
        } else {
            db().update("tasks", v, "_id = ?", new String[]{String.valueOf(task.id)});
        }
    }

    public static TaskInfo getTaskInfo(long id) {
        List<TaskInfo> found = query("_id = ?", new String[]{String.valueOf(id)});
        return found.isEmpty() ? null : found.get(0);
    }

    public static TaskInfo getTaskByKey(String key) {
        List<TaskInfo> found = query("task_key = ?", new String[]{key});
        // Several rows can share a key. Rows come back sorted by an AUTOINCREMENT _id, so the last
        // one is the most recently inserted.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public static List<TaskInfo> getAll() {
        // No filter, so this returns every task, oldest row first.
        return query(null, null);
    }

    public static synchronized void delete(long id) {
        db().delete("tasks", "_id = ?", new String[]{String.valueOf(id)});
    }

    public static synchronized void setMusicInfoEdited(long id, boolean edited) {
        ContentValues v = new ContentValues();
        v.put("music_edited", edited ? 1 : 0);
        db().update("tasks", v, "_id = ?", new String[]{String.valueOf(id)});
    }

    private static synchronized List<TaskInfo> query(String where, String[] args) {
        List<TaskInfo> tasks = new ArrayList<>();
        Cursor c = db().query("tasks", null, where, args, null, null, "_id");
        try {
            while (c.moveToNext()) {
                // The task type is read first because the TaskInfo constructor needs it. valueOf
                // throws on a stored name that is not in the enum, and the finally block still
                // closes the cursor.
                TaskInfo t = new TaskInfo(TaskInfo.TaskType.valueOf(c.getString(c.getColumnIndexOrThrow("task_type"))));
                t.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                t.taskKey = c.getString(c.getColumnIndexOrThrow("task_key"));
                t.url = c.getString(c.getColumnIndexOrThrow("url"));
                t.title = c.getString(c.getColumnIndexOrThrow("title"));
                t.mimeType = c.getString(c.getColumnIndexOrThrow("mime"));
                t.source = c.getString(c.getColumnIndexOrThrow("source"));
                t.contentType = TaskInfo.ContentType.valueOf(c.getString(c.getColumnIndexOrThrow("content_type")));
                t.status = TaskInfo.TaskStatus.valueOf(c.getString(c.getColumnIndexOrThrow("status")));
                t.percent = c.getInt(c.getColumnIndexOrThrow("percent"));
                t.totalBytes = c.getLong(c.getColumnIndexOrThrow("total"));
                t.downloadedBytes = c.getLong(c.getColumnIndexOrThrow("downloaded"));
                // Any non-zero value reads as true, matching the 1 or 0 that save writes.
                t.musicInfoEdited = c.getInt(c.getColumnIndexOrThrow("music_edited")) != 0;
                t.setFilePath(c.getString(c.getColumnIndexOrThrow("path")));
                tasks.add(t);
            }
        } finally {
            c.close();
        }
        return tasks;
    }
}
