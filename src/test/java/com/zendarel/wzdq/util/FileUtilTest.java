/*
 * Checks FileUtil's path helpers and installApk under Robolectric, where the shadow application
 * can report which activity was started.
 */
package com.zendarel.wzdq.util;

import android.app.Application;
import com.zendarel.wzdq.manager.FileManager;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Test
    public void nameAndExtensionComeFromTheLastPartOfThePath() {
        // Both the directory and the .m3u8 extension are stripped. The extension helper returns
        // the text after the dot, without the dot itself.
        assertEquals("3cd24fb0", FileUtilKt.fileNameWithoutExtension("/sdcard/wzdq/3cd24fb0.m3u8"));
        assertEquals("apk", FileUtilKt.extensionFromFilePath("3cd24fb0.apk"));
    }

    @Test
    public void onlyAnExistingApkGoesToTheInstaller() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(FileManager.INSTANCE.getMWzdqFileDir());
        File video = new File(dir, "a.mp4");
        assertTrue(video.createNewFile());
        // A file that is not an apk and an apk path that does not exist are both passed, and
        // neither may start anything.
        FileUtilKt.installApk(video, app);
        FileUtilKt.installApk(new File(dir, "missing.apk"), app);
        // getNextStartedActivity returns null when no activity was started, which shows neither
        // call reached the installer.
        assertNull(shadowOf(app).getNextStartedActivity());
        File apk = new File(dir, "b.apk");
        assertTrue(apk.createNewFile());
        FileUtilKt.installApk(apk, app);
        // An existing .apk starts an activity with the Android package MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }
}
