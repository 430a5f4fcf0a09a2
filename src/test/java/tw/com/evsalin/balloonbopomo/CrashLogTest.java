package tw.com.evsalin.balloonbopomo;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import aclwapi.CrashLogServer;

/** A stored crash log is sent once, at the next start, to the crash-log server. */
public class CrashLogTest extends AppTestBase {

    @Test
    public void storedCrashLogIsClearedAndSent() throws Exception {
        File kept = File.createTempFile("crash-logs", ".txt");
        kept.delete();
        HttpServer server = CrashLogServer.start(8765, kept);
        try {
            AppSetting.writeString(RuntimeEnvironment.getApplication(), "PREF_CRASH_LOG", "NullPointerException at line 7");
            MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
            started.cleanLayout();
            assertNull(AppSetting.readString(started, "PREF_CRASH_LOG"));
            await(CrashLogTest::sent);
            String log = new String(Files.readAllBytes(kept.toPath()), "UTF-8");
            assertTrue(log, log.contains("package tw.com.evsalin.balloonbopomo, version 1.03.05"));
            assertTrue(log, log.contains("\nNullPointerException at line 7\n"));
        } finally {
            server.stop(0);
            kept.delete();
        }
    }

    static boolean sent() {
        return ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(item -> item.msg.equals("Sent previous crash log to aclwapi"));
    }
}
