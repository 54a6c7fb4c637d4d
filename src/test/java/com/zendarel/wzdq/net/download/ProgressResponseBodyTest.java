/*
 * Checks that writeToFile returns false when the source under a ProgressResponseBody fails
 * mid-stream, instead of treating the short read as the end of the file. The source gives 4 of its
 * 10 declared bytes and then throws a SocketException on every later read.
 */
package com.zendarel.wzdq.net.download;

import com.zendarel.wzdq.util.FileUtilKt;
import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.nio.file.Files;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class ProgressResponseBodyTest {
    @Test
    public void aDroppedConnectionFailsTheWriteInsteadOfEndingTheFile() throws IOException {
        BufferedSource dropping = Okio.buffer(new ForwardingSource(new Buffer().writeUtf8("0123456789")) {
            int reads;
            @Override public long read(Buffer sink, long byteCount) throws IOException {
                // reads is raised after the check, so only the first read passes and every later
                // read throws.
                if (reads++ > 0) throw new SocketException("Connection reset");
                // The first read is capped at 4 bytes, so the failure comes while 6 of the 10
                // declared bytes are still due.
                return super.read(sink, 4);
            }
        });
        // The declared length of 10 matches the buffer, so only the thrown exception can end the
        // transfer early.
        ResponseBody body = new ProgressResponseBody(ResponseBody.create(MediaType.parse("video/mp4"), 10, dropping), new DownloadProgressListener() {
            @Override public void onProgress(long currentSize, long totalSize, boolean done) {}
            @Override public void onNetSpeed(long speed) {}
        });
        File file = Files.createTempFile("part", ".mp4").toFile();
        assertFalse(FileUtilKt.writeToFile(body, file.getPath()));
    }
}
