/*
 * Drives MainActivity's start and login form. On start the screen shows the clock and app details
 * and creates the local database, and a fresh log replaces the old one. Users of type T are loaded
 * from the server, which turns the status circle from red to green. started, login, field and
 * circle are shared with the other test classes; they find the form's views by type and position
 * in the layout.
 */
package com.example.movmag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheScreenAndOpensTheLocalDatabase() throws Exception {
        // Points server connections at port 1, where nothing is expected to answer, so the start
        // proceeds without a server.
        System.setProperty("movmag.sqlserver", "127.0.0.1:1");
        LogTest.log("").mkdirs();
        // A log line written before the start must be gone afterwards.
        Files.writeString(LogTest.log("MovMag.log").toPath(), "old line\n");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drainTasks();
        // The clock text fills in asynchronously, so the test waits for it.
        waitFor(() -> !texts(main.layout).get(0).isEmpty());

        assertEquals("LAVORAZIONI", main.getTitle().toString());
        List<String> texts = texts(main.layout);
        assertTrue(texts.get(0), texts.get(0).matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(texts.contains("Versione SW:1.3 - 16/03/2022"));
        assertTrue(texts.contains("Server  TCP-IP: " + costanti.SERVER_ADDRESS));
        assertTrue(texts.stream().anyMatch(t -> t.matches("Palmare TCP-IP: \\d+\\.\\d+\\.\\d+\\.\\d+")));
        assertTrue(texts.contains("NON DEFINITO"));
        assertTrue(texts.contains("DICHIARAZIONE UTENTE"));
        assertTrue(texts.contains("CONFERMA"));
        assertTrue(texts.contains("USCITA"));
        assertFalse(texts.contains("INIZIO LAV."));
        // Drawables are compared by constant state, which instances made from the same resource
        // share.
        assertEquals(main.getDrawable(R.drawable.circle_red).getConstantState(), circle(main));

        assertTrue(LogTest.log("MovMag.sqlite").exists());
        assertEquals(0, BacklogTest.waiting());
        assertFalse(Files.readString(LogTest.log("MovMag.log").toPath()).contains("old line"));
    }

    @Test
    public void startLoadsTheUsersOfTipoTAndTurnsTheCircleGreen() throws Exception {
        // The user of type U must not be loaded.
        server("INSERT INTO addetti VALUES ('7', 'pw7', 'Mario Rossi', 'T')",
                "INSERT INTO addetti VALUES ('8', 'pw8', 'Ufficio', 'U')");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> globals.getInstance().isServerCollegato
                && main.getDrawable(R.drawable.circle_green).getConstantState().equals(circle(main)));

        List<clsUtenti> users = globals.getInstance().lstUte;
        assertEquals(1, users.size());
        assertEquals("Mario Rossi", users.get(0).descr);
    }

    @Test
    public void loginChecksIdAndPassword() throws Exception {
        server("INSERT INTO addetti VALUES ('7', 'pw7', 'Mario Rossi', 'T')");
        MainActivity main = started();
        EditText id = field(main, 0), pw = field(main, 1);

        // An unknown id clears the id field.
        login(main, "9", "pw7");
        waitForToast("Utente '9' non esiste");
        assertEquals("", id.getText().toString());

        // A wrong password clears only the password and keeps the id.
        login(main, "7", "sbagliata");
        waitForToast("Password errata");
        assertEquals("", pw.getText().toString());
        assertEquals("7", id.getText().toString());

        pw.setText("pw7");
        // Enter in the password field confirms like the CONFERMA button.
        pw.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        List<String> texts = texts(main.layout);
        assertTrue(texts.contains("Mario Rossi"));
        assertTrue(texts.containsAll(List.of("INIZIO LAV.", "FINE LAV.", "LOG FILE", "USCITA")));
        assertFalse(texts.contains("DICHIARAZIONE UTENTE"));
        assertFalse(texts.contains("CONFERMA"));
    }

    @Test
    public void loginWithNoUsersLoaded() throws Exception {
        System.setProperty("movmag.sqlserver", "127.0.0.1:1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drainTasks();
        login(main, "7", "pw7");
        // With no users loaded, both fields are cleared.
        waitForToast("Nessun utente definito");
        assertEquals("", field(main, 0).getText().toString());
        assertEquals("", field(main, 1).getText().toString());
    }

    @Test
    public void loginFromAnotherProgram() throws Exception {
        // The extra ABC123 must end up logged in as user 123.
        server("INSERT INTO addetti VALUES ('123', '123', 'Luigi Verdi', 'T')");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("UTENTE", "ABC123");
        long start = System.currentTimeMillis();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The activity's setup must return within 3 seconds.
        assertTrue("the screen waits for no timer", System.currentTimeMillis() - start < 3000);
        waitFor(() -> texts(main.layout).contains("Luigi Verdi"));
        assertTrue(texts(main.layout).contains("INIZIO LAV."));
    }

    @Test
    public void uscitaGoesBackToTheFormThenEndsTheApp() throws Exception {
        server("INSERT INTO addetti VALUES ('7', 'pw7', 'Mario Rossi', 'T')");
        MainActivity main = started();
        drainTasks();
        login(main, "7", "pw7");

        // The first USCITA only logs out and shows the form again.
        find(main.layout, "USCITA").performClick();
        assertTrue(texts(main.layout).containsAll(List.of("DICHIARAZIONE UTENTE", "CONFERMA")));
        assertFalse(texts(main.layout).contains("INIZIO LAV."));
        assertFalse(main.isFinishing());

        // The second USCITA, from the form, ends the activity and closes the local database.
        find(main.layout, "USCITA").performClick();
        waitFor(main::isFinishing);
        assertFalse(MySQLiteHelper.myDataBase.isOpen());
    }

    /** MainActivity started with its users loaded. */
    static MainActivity started() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until lstUte is filled from the server, so a login afterwards is checked against
        // loaded users.
        waitFor(() -> !globals.getInstance().lstUte.isEmpty());
        return main;
    }

    /**
     * Only fills the form and clicks; callers wait for the result themselves.
     */
    static void login(MainActivity main, String id, String pw) {
        field(main, 0).setText(id);
        field(main, 1).setText(pw);
        find(main.layout, "CONFERMA").performClick();
    }

    /** The which-th view of the type in MainActivity's layout. */
    static <T extends View> T child(MainActivity main, Class<T> type, int which) {
        for (int i = 0; i < main.layout.getChildCount(); i++) {
            // The post-decrement counts only matching views, so which 0 returns the first match
            // and which 1 the second.
            if (type.isInstance(main.layout.getChildAt(i)) && which-- == 0) {
                return type.cast(main.layout.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The login form's fields: 0 Id, 1 Pw. */
    static EditText field(MainActivity main, int which) {
        return child(main, EditText.class, which);
    }

    static Drawable.ConstantState circle(MainActivity main) {
        // The status circle is the layout's first ImageView.
        return child(main, ImageView.class, 0).getDrawable().getConstantState();
    }
}
