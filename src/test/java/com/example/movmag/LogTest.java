/*
 * Checks the app's log file, MovMag.log, in the app's files directory. writeLog lines carry a time
 * stamp, and once the file reaches 2 MB it becomes OldMovMag.log and a new file starts.
 * ActivityFileLog lists the file one line per row.
 */
package com.example.movmag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LogTest extends AppTest {

    /**
     * An empty name gives the files directory itself.
     */
    static File log(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    @Test
    public void linesAreTimeStampedAndTheFileTurnsOldAt2MB() throws Exception {
        globals g = globals.getInstance();
        // writeLog writes under DB_PATH, which needs its trailing slash.
        g.DB_PATH = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/";
        g.writeLog("uno", "primo");
        g.writeLog("due", "secondo");
        // The lines are written by the app's background tasks, so the file is read only after they
        // finish.
        drainTasks();
        List<String> lines = lines("MovMag.log");
        assertTrue(lines.get(0), lines.get(0).matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d uno: primo"));
        assertTrue(lines.get(1), lines.get(1).endsWith(" due: secondo"));

        try (RandomAccessFile big = new RandomAccessFile(log("MovMag.log"), "rw")) {
            // Pads the file to exactly 2 MiB to reach the rollover size without writing real
            // lines.
            big.setLength(2 * 1024 * 1024);
        }
        g.writeLog("tre", "terzo");
        drainTasks();
        // The old file keeps its full length, so it was moved as it was, not truncated.
        assertEquals(2 * 1024 * 1024, log("OldMovMag.log").length());
        assertEquals(1, lines("MovMag.log").size());
        assertTrue(lines("MovMag.log").get(0).endsWith(" tre: terzo"));
    }

    @Test
    public void logFileShowsALineARowAndNoFileAnEmptyList() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        drainTasks();
        List<String> lines = lines("MovMag.log");

        ActivityFileLog shown = Robolectric.buildActivity(ActivityFileLog.class).setup().get();
        assertEquals(lines.size(), shown.list.getCount());
        for (int i = 0; i < lines.size(); i++) {
            assertEquals(lines.get(i), shown.list.getItemAtPosition(i));
        }

        // A missing file must give an empty list, not a failure.
        log("MovMag.log").delete();
        ListView empty = Robolectric.buildActivity(ActivityFileLog.class).setup().get().list;
        assertEquals(0, empty.getCount());
    }

    static List<String> lines(String name) {
        try {
            return Files.readAllLines(log(name).toPath());
        } catch (java.io.IOException e) {
            // Turns the checked IOException into a test failure so callers need not declare it.
            throw new AssertionError(e);
        }
    }
}
