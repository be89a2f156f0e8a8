package com.example.movmag;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: fresh app state, waiting for the app's background tasks, its views. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshState() throws Exception {
        Field instance = globals.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MySQLiteHelper.myDataBase = null;
        MainActivity.updateConnessione = true;
        System.clearProperty("movmag.sqlserver");
        server("DELETE FROM addetti", "DELETE FROM disposizioni", "DELETE FROM disp_lavorazioni",
                "DELETE FROM gruppi_lavorazioni", "DELETE FROM disp_macchina", "DELETE FROM macchine");
    }

    static Connection connect() throws SQLException {
        Properties login = new Properties();
        login.setProperty("user", "RDT");
        login.setProperty("password", "SQL_PASSWORD");
        return new org.postgresql.Driver().connect("jdbc:postgresql://127.0.0.1:5432/Rdtserver", login);
    }

    /** Runs statements on the SQL Server stand-in's database. */
    static void server(String... statements) throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            for (String statement : statements) {
                st.executeUpdate(statement);
            }
        }
    }

    /** The rows of a query on the stand-in's database, each as its columns joined by " | ". */
    static List<String> rows(String query) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection conn = connect(); ResultSet rs = conn.createStatement().executeQuery(query)) {
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                rows.add(String.join(" | ", row));
            }
        }
        return rows;
    }

    @After
    public void closeDatabase() throws Exception {
        drainTasks();
        if (MySQLiteHelper.myDataBase != null) {
            MySQLiteHelper.myDataBase.close();
        }
    }

    /** Waits for the app's AsyncTasks, which share one serial executor, and the tasks they start. */
    static void drainTasks() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(60, TimeUnit.SECONDS);
        }
    }

    /**
     * Runs the main looper, its clock going on with the real one, while background tasks work,
     * until the condition holds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 20 s");
            }
            Thread.sleep(50);
        }
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The text views directly in the layout, visible ones only. */
    static List<TextView> shown(ViewGroup layout) {
        List<TextView> shown = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                shown.add((TextView) child);
            }
        }
        return shown;
    }

    /** The visible view of the layout that shows the text. */
    static TextView find(ViewGroup layout, String text) {
        return shown(layout).stream().filter(v -> v.getText().toString().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("nothing shows " + text));
    }

    static List<String> texts(ViewGroup layout) {
        return shown(layout).stream().map(v -> v.getText().toString()).collect(Collectors.toList());
    }
}
