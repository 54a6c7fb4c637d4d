// Stand-in for Walle's channel reader (com.meituan.android.walle:library), which can't be had here.
// It reads the channel from the APK Signing Block (id 0x71777777, a JSON object with "channel") of the
// installed APK; an APK without that block, or no APK at all, gives null.
package com.meituan.android.walle;

import android.content.Context;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.json.JSONObject;

public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            String json = readBlock(apk, CHANNEL_BLOCK_ID);
            return json == null ? null : new JSONObject(json).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readBlock(RandomAccessFile apk, int id) throws Exception {
        long length = apk.length();
        if (length < 22) return null;
        // The end-of-central-directory record is the last 22 bytes when the archive has no comment.
        ByteBuffer eocd = read(apk, length - 22, 22);
        if (eocd.getInt(0) != 0x06054b50) return null;
        long centralDir = eocd.getInt(16) & 0xffffffffL;
        if (centralDir < 32) return null;
        ByteBuffer footer = read(apk, centralDir - 24, 24);
        if (footer.getLong(8) != 0x20676953204b5041L || footer.getLong(16) != 0x3234206b636f6c42L) return null;
        long blockSize = footer.getLong(0);
        // The block: its size, id-value pairs, its size again, then the footer's magic.
        ByteBuffer pairs = read(apk, centralDir - blockSize - 8, (int) (blockSize - 16));
        pairs.position(8);
        while (pairs.remaining() >= 12) {
            long pairLength = pairs.getLong();
            int pairId = pairs.getInt();
            int valueLength = (int) (pairLength - 4);
            if (pairId == id) {
                byte[] value = new byte[valueLength];
                pairs.get(value);
                return new String(value, "UTF-8");
            }
            pairs.position(pairs.position() + valueLength);
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws Exception {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
