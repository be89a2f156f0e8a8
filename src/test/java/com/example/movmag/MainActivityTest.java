package com.example.movmag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheScreenAndOpensTheLocalDatabase() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        dir.mkdirs();
        Files.writeString(new File(dir, "MovMag.log").toPath(), "old line\n");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drainTasks();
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
        assertEquals(main.getDrawable(R.drawable.circle_red).getConstantState(), circle(main));

        File db = new File(dir, "MovMag.sqlite");
        assertTrue(db.exists());
        try (Cursor c = MySQLiteHelper.myDataBase.rawQuery("SELECT * FROM dati_server", null)) {
            assertEquals(0, c.getCount());
        }
        assertFalse(Files.readString(new File(dir, "MovMag.log").toPath()).contains("old line"));
    }

    @Test
    public void loginWithNoUsersLoaded() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drainTasks();
        login(main, "7", "pw7");
        waitForToast("Nessun utente definito");
        assertEquals("", field(main, 0).getText().toString());
        assertEquals("", field(main, 1).getText().toString());
    }

    @Test
    public void uscitaOnTheLoginFormEndsTheApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drainTasks();
        find(main.layout, "USCITA").performClick();
        waitFor(main::isFinishing);
        assertFalse(MySQLiteHelper.myDataBase.isOpen());
    }

    static void login(MainActivity main, String id, String pw) {
        field(main, 0).setText(id);
        field(main, 1).setText(pw);
        find(main.layout, "CONFERMA").performClick();
    }

    /** The login form's fields: 0 Id, 1 Pw. */
    static EditText field(MainActivity main, int which) {
        for (int i = 0; i < main.layout.getChildCount(); i++) {
            if (main.layout.getChildAt(i) instanceof EditText && which-- == 0) {
                return (EditText) main.layout.getChildAt(i);
            }
        }
        throw new AssertionError("no field " + which);
    }

    static Drawable.ConstantState circle(MainActivity main) {
        for (int i = 0; i < main.layout.getChildCount(); i++) {
            if (main.layout.getChildAt(i) instanceof ImageView) {
                return ((ImageView) main.layout.getChildAt(i)).getDrawable().getConstantState();
            }
        }
        throw new AssertionError("no connection circle");
    }
}
