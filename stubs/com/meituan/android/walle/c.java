// Stand-in for the Walle channel reader (renamed): c.a(apk) reads the channel JSON that Walle
// writes into the APK Signing Block under id 0x71777777; null when the APK has none.
package com.meituan.android.walle;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Finds the end-of-central-directory record near the file's end and reads the central directory
 * offset from it. It then checks the signing-block footer before that offset and walks the block's
 * id-value pairs for the channel entry; any failure gives null.
 */
public class c {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private final String channel;

    private c(String channel) {
        this.channel = channel;
    }

    /** The channel name. */
    public String a() {
        return channel;
    }

    public static c a(File apk) {
        try (RandomAccessFile f = new RandomAccessFile(apk, "r")) {
            long cdOffset = centralDirOffset(f);
            if (cdOffset < 32) return null;
            ByteBuffer footer = read(f, cdOffset - 24, 24);
            long size = footer.getLong();
            byte[] magic = new byte[16];
            footer.get(magic);
            if (!"APK Sig Block 42".equals(new String(magic, StandardCharsets.US_ASCII))) return null;
            long start = cdOffset - size - 8;
            ByteBuffer pairs = read(f, start + 8, (int) (size - 24));
            while (pairs.remaining() >= 12) {
                long len = pairs.getLong();
                int id = pairs.getInt();
                byte[] value = new byte[(int) len - 4];
                pairs.get(value);
                if (id == CHANNEL_BLOCK_ID) {
                    return new c(new JSONObject(new String(value, StandardCharsets.UTF_8)).optString("channel", null));
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static long centralDirOffset(RandomAccessFile f) throws IOException {
        long length = f.length();
        int scan = (int) Math.min(length, 0xFFFF + 22);
        ByteBuffer tail = read(f, length - scan, scan);
        for (int i = scan - 22; i >= 0; i--) {
            if (tail.getInt(i) == 0x06054b50) return tail.getInt(i + 16) & 0xFFFFFFFFL;
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile f, long pos, int n) throws IOException {
        byte[] b = new byte[n];
        f.seek(pos);
        f.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }
}
