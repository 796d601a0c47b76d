package app.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.support.v4.media.MediaMetadataCompat;

import com.alvatix.util.ProductionEnv;
import com.wandoujia.em.common.proto.video.MusicMetaBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * The tags of a music file: read (ID3v2 of an MP3; other files through the platform's retriever)
 * and written (an ID3v2.3 tag with title, artist, album and cover, replacing the MP3's old tag).
 */
public final class MusicMetaUtil {
    private static final Charset UTF_16 = Charset.forName("UTF-16");
    private static final Charset UTF_16LE = Charset.forName("UTF-16LE");
    private static final Charset UTF_16BE = Charset.forName("UTF-16BE");
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Charset LATIN_1 = Charset.forName("ISO-8859-1");

    /** Title, artist, album and cover of the file; the title falls back to the file name. */
    public static MediaMetadataCompat readMetadata(String path) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, MediaFileUtil.getBaseName(new File(path).getName()));
        try {
            if ("mp3".equalsIgnoreCase(com.wandoujia.base.utils.FileUtil.getFileExtension(path))) {
                readId3(path, builder);
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    putIfSet(builder, MediaMetadataCompat.METADATA_KEY_TITLE, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
                    putIfSet(builder, MediaMetadataCompat.METADATA_KEY_ARTIST, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
                    putIfSet(builder, MediaMetadataCompat.METADATA_KEY_ALBUM, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
                    byte[] picture = retriever.getEmbeddedPicture();
                    Bitmap art = picture != null ? BitmapFactory.decodeByteArray(picture, 0, picture.length) : null;
                    if (art != null) {
                        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art);
                    }
                } finally {
                    retriever.release();
                }
            }
        } catch (IOException | RuntimeException e) {
            ProductionEnv.logException(e);
        }
        return builder.build();
    }

    /** A provider's candidate as metadata that the tag editor can start from. */
    public static MediaMetadataCompat toMetadata(MusicMetaBean bean, Bitmap cover) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, bean.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, bean.getArtist())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, bean.getAlbum())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, bean.getCoverUrl())
                .putString("com.alvatix.metadata.PROVIDER_ID", bean.getProvider())
                .putString("com.alvatix.metadata.PROVIDER_NAME", bean.getProviderName())
                .putString("com.alvatix.metadata.PROVIDER_URI", bean.getProviderUri());
        if (cover != null) {
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, cover);
        }
        return builder.build();
    }

    /** Writes the tags into the MP3 (other formats are not written: false). */
    public static boolean writeMetadata(MediaMetadataCompat meta, String path) {
        File file = new File(path);
        if (!file.isFile() || !"mp3".equalsIgnoreCase(com.wandoujia.base.utils.FileUtil.getFileExtension(path))) {
            return false;
        }
        File temp = new File(path + ".tagging");
        try {
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            writeTextFrame(frames, "TIT2", meta.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            writeTextFrame(frames, "TPE1", meta.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
            writeTextFrame(frames, "TALB", meta.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
            Bitmap art = meta.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
            if (art != null) {
                ByteArrayOutputStream picture = new ByteArrayOutputStream();
                picture.write(0);
                picture.write("image/jpeg".getBytes(LATIN_1));
                picture.write(new byte[] {0, 3, 0});
                art.compress(Bitmap.CompressFormat.JPEG, 90, picture);
                writeFrame(frames, "APIC", picture.toByteArray());
            }
            long audioStart = id3Size(path);
            try (OutputStream out = new FileOutputStream(temp); InputStream in = new FileInputStream(file)) {
                out.write(new byte[] {'I', 'D', '3', 3, 0, 0});
                out.write(syncSafe(frames.size()));
                frames.writeTo(out);
                skipFully(in, audioStart);
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return temp.renameTo(file);
        } catch (IOException | RuntimeException e) {
            ProductionEnv.logException(e);
            temp.delete();
            return false;
        }
    }

    private static void putIfSet(MediaMetadataCompat.Builder builder, String key, String value) {
        if (value != null && !value.isEmpty()) {
            builder.putString(key, value);
        }
    }

    /** Bytes taken by the ID3v2 tag at the start of the file (0 when there is none). */
    private static long id3Size(String path) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[10];
            if (raf.length() < 10) {
                return 0;
            }
            raf.readFully(header);
            if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
                return 0;
            }
            return 10 + syncSafe(header, 6) + ((header[5] & 0x10) != 0 ? 10 : 0);
        }
    }

    private static void readId3(String path, MediaMetadataCompat.Builder builder) throws IOException {
        long size = id3Size(path);
        if (size == 0) {
            return;
        }
        byte[] tag = new byte[(int) size];
        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            raf.readFully(tag);
        }
        int version = tag[3];
        int pos = 10;
        if ((tag[5] & 0x40) != 0) {
            int extended = version == 4 ? syncSafe(tag, pos) : readInt(tag, pos) + 4;
            pos += extended;
        }
        while (pos + 10 <= tag.length && tag[pos] != 0) {
            String id = new String(tag, pos, 4, LATIN_1);
            int frameSize = version == 4 ? syncSafe(tag, pos + 4) : readInt(tag, pos + 4);
            int data = pos + 10;
            if (frameSize <= 0 || data + frameSize > tag.length) {
                break;
            }
            if (id.equals("TIT2")) {
                builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, decodeText(tag, data, frameSize));
            } else if (id.equals("TPE1")) {
                builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, decodeText(tag, data, frameSize));
            } else if (id.equals("TALB")) {
                builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, decodeText(tag, data, frameSize));
            } else if (id.equals("APIC")) {
                Bitmap art = decodePicture(tag, data, frameSize);
                if (art != null) {
                    builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art);
                }
            }
            pos = data + frameSize;
        }
    }

    private static String decodeText(byte[] tag, int start, int length) {
        return new String(tag, start + 1, length - 1, charsetOf(tag[start])).replace("\u0000", "").trim();
    }

    private static Charset charsetOf(byte encoding) {
        return encoding == 1 ? UTF_16 : encoding == 2 ? UTF_16BE : encoding == 3 ? UTF_8 : LATIN_1;
    }

    private static Bitmap decodePicture(byte[] tag, int start, int length) {
        int end = start + length;
        byte encoding = tag[start];
        int pos = start + 1;
        while (pos < end && tag[pos] != 0) pos++;
        pos += 2;
        int terminator = encoding == 1 || encoding == 2 ? 2 : 1;
        while (pos + terminator <= end && (tag[pos] != 0 || (terminator == 2 && tag[pos + 1] != 0))) {
            pos += terminator;
        }
        pos += terminator;
        return pos < end ? BitmapFactory.decodeByteArray(tag, pos, end - pos) : null;
    }

    private static void writeTextFrame(ByteArrayOutputStream out, String id, String text) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(new byte[] {1, (byte) 0xFF, (byte) 0xFE});
        data.write(text.getBytes(UTF_16LE));
        writeFrame(out, id, data.toByteArray());
    }

    private static void writeFrame(ByteArrayOutputStream out, String id, byte[] data) throws IOException {
        out.write(id.getBytes(LATIN_1));
        out.write(new byte[] {(byte) (data.length >>> 24), (byte) (data.length >>> 16),
                (byte) (data.length >>> 8), (byte) data.length, 0, 0});
        out.write(data);
    }

    private static byte[] syncSafe(int value) {
        return new byte[] {(byte) ((value >> 21) & 0x7F), (byte) ((value >> 14) & 0x7F),
                (byte) ((value >> 7) & 0x7F), (byte) (value & 0x7F)};
    }

    private static int syncSafe(byte[] b, int pos) {
        return (b[pos] & 0x7F) << 21 | (b[pos + 1] & 0x7F) << 14 | (b[pos + 2] & 0x7F) << 7 | (b[pos + 3] & 0x7F);
    }

    private static int readInt(byte[] b, int pos) {
        return (b[pos] & 0xFF) << 24 | (b[pos + 1] & 0xFF) << 16 | (b[pos + 2] & 0xFF) << 8 | (b[pos + 3] & 0xFF);
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                throw new IOException("short file");
            }
            count -= skipped;
        }
    }
}
