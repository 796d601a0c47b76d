package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.media.MediaMetadataCompat;

import com.alvatix.media.model.DefaultPlaylist;
import com.wandoujia.base.utils.RxBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The media library: the audio and video files that were downloaded or found by the scan, and the
 * playlists they belong to, in SQLite. ALL_AUDIOS and ALL_VIDEOS are the media of their type; the
 * other playlists keep their members in playlist_media. Every change is told on RxBus as event 9
 * with the playlist id (Long.MAX_VALUE when several changed).
 */
public class DataManager {
    /** Newest first; the lists' sort options number ORDERS 0-3. */
    public static final int SORT_DATE_DESC = 0;
    private static final String[] ORDERS = {"date DESC", "date ASC", "title COLLATE NOCASE DESC",
            "title COLLATE NOCASE ASC"};

    private static DataManager instance;
    private final Context context;
    private final SQLiteOpenHelper helper;

    DataManager(Context context) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, "media_library.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " path TEXT UNIQUE NOT NULL, title TEXT, media_type INTEGER, size INTEGER,"
                        + " duration INTEGER, date INTEGER, url TEXT, website_url TEXT,"
                        + " website_name TEXT, thumbnail_url TEXT, cover_url TEXT)");
                db.execSQL("CREATE TABLE playlist_media (playlist_id INTEGER, media_id INTEGER,"
                        + " added INTEGER, PRIMARY KEY (playlist_id, media_id))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DataManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DataManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The audios of one playlist whose path has the folder audioFilter, and the videos of another
     * whose path has videoFilter: e.g. the downloaded files of the two default playlists.
     */
    public Observable<MediaQueryResult> queryPlaylistMedia(final long audioPlaylistId,
            final long videoPlaylistId, final String audioFilter, final String videoFilter) {
        return Observable.fromCallable(new Callable<MediaQueryResult>() {
            @Override
            public MediaQueryResult call() {
                return new MediaQueryResult(
                        audioPlaylistId, queryPlaylist(audioPlaylistId, folderFilter(audioFilter), SORT_DATE_DESC),
                        videoPlaylistId, queryPlaylist(videoPlaylistId, folderFilter(videoFilter), SORT_DATE_DESC));
            }
        });
    }

    /** The total size of what queryPlaylistMedia would list. */
    public Observable<Long> getMediaSize(long audioPlaylistId, long videoPlaylistId,
                                         String audioFilter, String videoFilter) {
        return queryPlaylistMedia(audioPlaylistId, videoPlaylistId, audioFilter, videoFilter)
                .map(new rx.functions.Func1<MediaQueryResult, Long>() {
                    @Override
                    public Long call(MediaQueryResult result) {
                        long total = 0;
                        for (MediaDetail detail : result.audios) total += detail.getSize();
                        for (MediaDetail detail : result.videos) total += detail.getSize();
                        return total;
                    }
                });
    }

    /** By row id, path or source URL; emits null when there is none. */
    public Observable<MediaDetail> findDetail(final String idOrPath) {
        return Observable.fromCallable(new Callable<MediaDetail>() {
            @Override
            public MediaDetail call() {
                List<MediaDetail> found = query("_id = ? OR path = ? OR url = ?",
                        new String[] {idOrPath, idOrPath, idOrPath}, null);
                return found.isEmpty() ? null : found.get(0);
            }
        });
    }

    /** The detail as an item of the playlist, or null when it is not a member. */
    public Observable<MediaItem> findItem(final long playlistId, final MediaDetail detail) {
        return Observable.fromCallable(new Callable<MediaItem>() {
            @Override
            public MediaItem call() {
                if (detail == null) {
                    return null;
                }
                for (MediaDetail member : queryPlaylist(playlistId, null, SORT_DATE_DESC)) {
                    if (member.getId() == detail.getId()) {
                        return new MediaItem(playlistId, member);
                    }
                }
                return null;
            }
        });
    }

    /** Members of a playlist, optionally only those whose path contains pathPart. */
    public List<MediaDetail> queryPlaylist(long playlistId, String pathPart, int sort) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (playlistId == DefaultPlaylist.ALL_AUDIOS.getId() || playlistId == DefaultPlaylist.ALL_VIDEOS.getId()) {
            where.append("media_type = ?");
            args.add(String.valueOf(playlistId == DefaultPlaylist.ALL_AUDIOS.getId()
                    ? MediaDetail.TYPE_AUDIO : MediaDetail.TYPE_VIDEO));
        } else {
            where.append("_id IN (SELECT media_id FROM playlist_media WHERE playlist_id = ?)");
            args.add(String.valueOf(playlistId));
        }
        if (pathPart != null) {
            where.append(" AND instr(path, ?) > 0");
            args.add(pathPart);
        }
        return query(where.toString(), args.toArray(new String[0]), ORDERS[sort < 0 || sort > 3 ? 0 : sort]);
    }

    /** Every media file whose path is under one of the folders (null folders are skipped). */
    public List<MediaDetail> queryFolders(int sort, String... dirs) {
        StringBuilder where = new StringBuilder("0");
        List<String> args = new ArrayList<>();
        for (String dir : dirs) {
            if (dir != null) {
                String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
                where.append(" OR substr(path, 1, ?) = ?");
                args.add(String.valueOf(prefix.length()));
                args.add(prefix);
            }
        }
        return query(where.toString(), args.toArray(new String[0]), ORDERS[sort < 0 || sort > 3 ? 0 : sort]);
    }

    public List<String> allPaths() {
        List<String> paths = new ArrayList<>();
        for (MediaDetail detail : query(null, null, null)) {
            paths.add(detail.getFilePath());
        }
        return paths;
    }

    /**
     * Adds an audio or video file to the library, or refreshes its row; url, title and the page it
     * came from (websiteUrl, websiteName) may be null (a file found by the scan), and without a
     * title the file's title tag or name is used. Returns the stored detail, or null when the
     * file is not media or lies in the secret folder, which stays out of the library.
     */
    public MediaDetail addFile(String path, String url, String title, String websiteUrl, String websiteName) {
        File file = new File(path);
        int type = MediaFileUtil.mediaTypeOf(path);
        if (!file.isFile() || type == 0 || SecretFileUtil.isInSecretDir(file.getAbsolutePath())) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("path", file.getAbsolutePath());
        values.put("title", title != null ? title : MusicMetaUtil.readMetadata(path).getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        values.put("media_type", type);
        values.put("size", file.length());
        values.put("date", file.lastModified());
        values.put("duration", MediaFileUtil.getDurationSeconds(file));
        if (url != null) {
            values.put("url", url);
        }
        if (websiteUrl != null) {
            values.put("website_url", websiteUrl);
            values.put("website_name", websiteName);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.update("media", values, "path = ?", new String[] {file.getAbsolutePath()}) == 0) {
            db.insert("media", null, values);
            notifyChanged(type == MediaDetail.TYPE_AUDIO ? DefaultPlaylist.ALL_AUDIOS.getId() : DefaultPlaylist.ALL_VIDEOS.getId());
        } else {
            // A known file may be in playlists too, which show its new title.
            notifyChanged(Long.MAX_VALUE);
        }
        List<MediaDetail> found = query("path = ?", new String[] {file.getAbsolutePath()}, null);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Removes the file's row and its playlist memberships; the file itself is left alone. */
    public boolean deleteMedia(String path) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] args = {path};
        db.delete("playlist_media", "media_id IN (SELECT _id FROM media WHERE path = ?)", args);
        boolean deleted = db.delete("media", "path = ?", args) > 0;
        if (deleted) {
            notifyChanged(Long.MAX_VALUE);
        }
        return deleted;
    }

    public boolean addToPlaylist(String path, long playlistId) {
        MediaDetail detail = path == null ? null : addFile(path, null, storedTitle(path), null, null);
        if (detail == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("playlist_id", playlistId);
        values.put("media_id", detail.getId());
        values.put("added", System.currentTimeMillis());
        helper.getWritableDatabase().insertWithOnConflict("playlist_media", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        notifyChanged(playlistId);
        return true;
    }

    public boolean removeFromPlaylist(String path, long playlistId) {
        boolean removed = helper.getWritableDatabase().delete("playlist_media",
                "playlist_id = ? AND media_id IN (SELECT _id FROM media WHERE path = ?)",
                new String[] {String.valueOf(playlistId), path}) > 0;
        if (removed) {
            notifyChanged(playlistId);
        }
        return removed;
    }

    /** The title in the file's row, or null when it has none. */
    public String storedTitle(String path) {
        List<MediaDetail> known = query("path = ?", new String[] {new File(path).getAbsolutePath()}, null);
        return known.isEmpty() ? null : known.get(0).title;
    }

    private static String folderFilter(String dirName) {
        return dirName == null ? null : File.separator + dirName + File.separator;
    }

    private static void notifyChanged(long playlistId) {
        RxBus.getInstance().send(new RxBus.Event(9, Long.valueOf(playlistId)));
    }

    private List<MediaDetail> query(String where, String[] args, String orderBy) {
        List<MediaDetail> result = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query("media", null, where, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                MediaDetail detail = new MediaDetail();
                detail.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                detail.path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
                detail.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                detail.mediaType = cursor.getInt(cursor.getColumnIndexOrThrow("media_type"));
                detail.size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
                detail.duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                detail.date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                detail.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                detail.websiteUrl = cursor.getString(cursor.getColumnIndexOrThrow("website_url"));
                detail.websiteName = cursor.getString(cursor.getColumnIndexOrThrow("website_name"));
                detail.thumbnailUrl = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail_url"));
                detail.coverUrl = cursor.getString(cursor.getColumnIndexOrThrow("cover_url"));
                result.add(detail);
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
