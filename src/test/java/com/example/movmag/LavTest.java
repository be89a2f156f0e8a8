/*
 * Drives the start-of-work and end-of-work screens against the server tables. Each test logs in on
 * MainActivity through open and types a disposition code ending in a newline. It answers the
 * confirmation dialog found by asks, then waits for the app's toast and background tasks before
 * reading the server rows back with rows. The fixture gives disposition A123 three work steps, and
 * the first step is already marked done in the last column.
 */
package com.example.movmag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LavTest extends AppTest {

    /**
     * Dropped to whole seconds so times written to the server with second precision match the
     * test's own arithmetic, e.g. 1700000000123 becomes 1700000000000.
     */
    static final long NOW = System.currentTimeMillis() / 1000 * 1000;
    /**
     * Saved once so restoreZone can put back the default zone that a test changes.
     */
    static final TimeZone ZONE = TimeZone.getDefault();

    @Before
    public void disposition() throws Exception {
        // Steps of A123 (progressivo, lavorazione, done flag): 10/30/1, 20/40/0, 30/50/0.
        server("INSERT INTO addetti VALUES ('7', 'pw7', 'Mario Rossi', 'T')",
                "INSERT INTO macchine VALUES (2901, 5, NULL)",
                "INSERT INTO gruppi_lavorazioni VALUES ('002', 40, '5003'), ('002', 50, '6001')",
                "INSERT INTO disposizioni VALUES ('002', 'A', 123, 1, NULL, 12.6, 3.5)",
                "INSERT INTO disp_lavorazioni VALUES ('002', 'A', 123, 1, 10, 30, 1),"
                        + " ('002', 'A', 123, 1, 20, 40, 0), ('002', 'A', 123, 1, 30, 50, 0)");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    /** Logs in on MainActivity and opens the activity behind the button. */
    static <T extends Activity> T open(String button, Class<T> activity) throws Exception {
        // started waits for the users to load, since a login before that is refused.
        MainActivity main = MainActivityTest.started();
        MainActivityTest.login(main, "7", "pw7");
        find(main.layout, button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent's target is checked first, then the same intent builds the activity, so any
        // extras reach it.
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Waits for the next confirmation dialog and checks its question. */
    static AlertDialog asks(AlertDialog before, String question) throws Exception {
        // Passing the previous dialog makes this wait for a new one, since getLatestAlertDialog
        // keeps returning the old dialog until another is shown.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    static String time(long millis, String pattern) {
        // SimpleDateFormat uses the default time zone, so these texts follow any zone a test sets.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    @Test
    public void startOfWorkInsertsTheRowAndSetsTheMachine() throws Exception {
        ActivityInizioLav inizio = open("INIZIO LAV.", ActivityInizioLav.class);
        inizio.myDsp.setText("A123\n");
        // While the lookup runs in the background the screen shows the waiting text.
        assertTrue(texts(inizio.layout).contains("ATTENDERE ..."));
        asks(null, "Confermi Inizio lav. dsp. A123?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("OK Inizio lav. dsp. A123");
        drainTasks();

        List<String> rows = rows("SELECT dsp_dit, dsp_rep, dsp_num, dsp_prg, progressivo, lavorazione,"
                + " progress_dopo, lavoraz_dopo, macchina, addetto, dt_fine, flg_rilav,"
                + " dt_inizio >= now()::timestamp - interval '1 minute' FROM disp_macchina");
        // The start takes the first step not done, 20/40, and records the one after it, 30/50, as
        // the next step; step 10 is skipped because its flag is 1.
        assertEquals(List.of("002 | A | 123 | 1 | 20 | 40 | 30 | 50 | 2901 | 7 | null | N | t"), rows);
        // The machine gets cau_id -1 and the same start time as the new row.
        assertEquals(rows("SELECT '-1 | ' || dt_inizio FROM disp_macchina"),
                rows("SELECT cau_id || ' | ' || mac_cau_inizio FROM macchine"));
    }

    @Test
    public void startOfWorkRefusals() throws Exception {
        // A200 has a date in its fifth column, A300's only step is done, and A400 already has an
        // open row on the machine.
        server("INSERT INTO disposizioni VALUES ('002', 'A', 200, 1, '2026-12-01 10:00:00', 1, 1),"
                        + " ('002', 'A', 300, 1, NULL, 1, 1), ('002', 'A', 400, 1, NULL, 1, 1)",
                "INSERT INTO disp_lavorazioni VALUES ('002', 'A', 200, 1, 10, 40, 0),"
                        + " ('002', 'A', 300, 1, 10, 40, 1), ('002', 'A', 400, 1, 10, 40, 0)",
                "INSERT INTO disp_macchina (dsp_dit, dsp_rep, dsp_num, dsp_prg, macchina, dt_inizio)"
                        + " VALUES ('002', 'A', 400, 1, 2901, '2026-12-17 08:00:00')");
        ActivityInizioLav inizio = open("INIZIO LAV.", ActivityInizioLav.class);
        // Each code is paired with the toast it must cause. The last code shows that a trailing
        // carriage return is left out of the message, and a non-numeric number reports the
        // exception text.
        String[][] refusals = {
                {"B123", "Disp. B123 (B123) non trovata"},
                {"A200", "Disp. A200 (A200) saldata"},
                {"A300", "Disp. A300 (A300) lav. saldata"},
                {"A400", "Disp. A400 (A400) lav. aperta alla macchina"},
                {"A12X", "Disp. A12X: java.lang.NumberFormatException: A12X"},
                {"A1234567\r", "Disp. A1234567 (A1234567) non trovata"}};
        for (String[] refusal : refusals) {
            inizio.myDsp.setText(refusal[0] + "\n");
            waitForToast(refusal[1]);
        }
        // No refusal ever reaches the confirmation dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        drainTasks();
        // Only A400's fixture row exists and the machine keeps cau_id 5, so nothing was written.
        assertEquals(List.of("1"), rows("SELECT count(*) FROM disp_macchina"));
        assertEquals(List.of("5"), rows("SELECT cau_id FROM macchine"));
    }

    @Test
    public void startOfWorkCodeForms() throws Exception {
        server("INSERT INTO disposizioni VALUES ('002', 'A', 123, 2, NULL, 1, 1)",
                "INSERT INTO disp_lavorazioni VALUES ('002', 'A', 123, 2, 10, 40, 0)");
        ActivityInizioLav inizio = open("INIZIO LAV.", ActivityInizioLav.class);
        // A bare number is taken as department A, and the dialog shows A123 although prg 2 also
        // exists.
        inizio.myDsp.setText("123\n");
        AlertDialog dialog = asks(null, "Confermi Inizio lav. dsp. A123?");
        // With no prg given the first one, 1, is chosen.
        assertEquals("1", globals.getInstance().dspInizio.prg);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Lower case is accepted, and .2 picks prg 2.
        inizio.myDsp.setText("a123.2\n");
        asks(dialog, "Confermi Inizio lav. dsp. A123?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("OK Inizio lav. dsp. A123");
        drainTasks();
        // Prg 2 has one step only, so there is no next step and both next fields are 0.
        assertEquals(List.of("A | 123 | 2 | 10 | 40 | 0 | 0"), rows("SELECT dsp_rep, dsp_num, dsp_prg,"
                + " progressivo, lavorazione, progress_dopo, lavoraz_dopo FROM disp_macchina"));
    }

    @Test
    public void endOfWorkListsAndClosesTheOpenDispositions() throws Exception {
        // Fixes the zone in which the test writes start times and formats the expected lines, so
        // both agree on the same clock.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
        // Started two hours and one hour ago; B45 is inserted first yet A123, the earlier start,
        // is listed first.
        long first = NOW - 2 * 3600_000, second = NOW - 3600_000;
        server("INSERT INTO disposizioni VALUES ('002', 'B', 45, 1, NULL, 7, 1)",
                "INSERT INTO disp_macchina (dsp_dit, dsp_rep, dsp_num, dsp_prg, macchina, dt_inizio) VALUES"
                        + " ('002', 'B', 45, 1, 2901, '" + time(second, "yyyy-MM-dd HH:mm:ss") + "'),"
                        + " ('002', 'A', 123, 1, 2901, '" + time(first, "yyyy-MM-dd HH:mm:ss") + "')");
        ActivityFineLav fine = open("FINE LAV.", ActivityFineLav.class);
        waitFor(() -> fine.list.getCount() == 2);
        assertEquals("Fine lav. (2 dsp.)", fine.txtTitolo.getText().toString());
        // Metres 12.6 from the disposition are shown as 13.
        assertEquals("1) A123 Inizio: " + time(first, "dd/MM - HH:mm") + " Mt: 13", fine.list.getItemAtPosition(0));
        assertEquals("2) B45 Inizio: " + time(second, "dd/MM - HH:mm") + " Mt: 7", fine.list.getItemAtPosition(1));

        shadowOf(fine.list).performItemClick(0);
        AlertDialog dialog = asks(null, "Confermi Fine lav. dsp. A123?");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("OK Fine lav. dsp. A123");
        assertEquals(1, fine.list.getCount());
        assertEquals("Fine lav. (1 dsp.)", fine.txtTitolo.getText().toString());
        // After a close the code field is still on screen for the next entry.
        assertEquals(1, shown(fine.layout).stream().filter(v -> v instanceof EditText).count());
        drainTasks();
        List<String> closed = rows("SELECT dt_fine IS NOT NULL, tempo_oss, tempo_produz, metri, chili"
                + " FROM disp_macchina WHERE dsp_num = 123");
        // The closed row's two times must be equal, and metres and kilos are copied from the
        // disposition.
        assertTrue(closed.get(0), closed.get(0).matches("t \\| (\\d+) \\| \\1 \\| 12.60 \\| 3.50"));
        int tempo = Integer.parseInt(closed.get(0).split(" \\| ")[1]);
        // Seconds since a start two hours back: 7200 plus the seconds the test has taken, under
        // 100.
        assertTrue(String.valueOf(tempo), tempo >= 7200 && tempo < 7300);
        // With B45 still open the machine keeps cau_id 5.
        assertEquals(List.of("5"), rows("SELECT cau_id FROM macchine"));

        // The bare number 45 is enough to pick B45 from the open list.
        fine.myDsp.setText("45\n");
        asks(dialog, "Confermi Fine lav. dsp. B45?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("OK Fine lav. dsp. B45");
        assertEquals(0, fine.list.getCount());
        drainTasks();
        assertEquals(List.of("0"), rows("SELECT count(*) FROM disp_macchina WHERE dt_fine IS NULL"));
        // Closing the machine's last open row sets cau_id to 0.
        assertEquals(List.of("0"), rows("SELECT cau_id FROM macchine"));
    }

    @Test
    public void endOfWorkRefusesCodes() throws Exception {
        server("INSERT INTO disp_macchina (dsp_dit, dsp_rep, dsp_num, dsp_prg, macchina, dt_inizio)"
                + " VALUES ('002', 'A', 123, 1, 2901, '2026-12-17 08:00:00')");
        ActivityFineLav fine = open("FINE LAV.", ActivityFineLav.class);
        waitFor(() -> fine.list.getCount() == 1);
        fine.myDsp.setText("AB\n");
        // A code with no digits is refused before any server lookup.
        waitForToast("Codice disp. errato");
        fine.myDsp.setText("99\n");
        // A number with no open row gets its own message.
        waitForToast("Nessuna lav. da chiudere per disp. 99");
        fine.myDsp.setText("\r\n");
        waitForToast("Codice disp. errato");
        // The leading zero is dropped and A0123 resolves to A123.
        fine.myDsp.setText("A0123\n");
        asks(null, "Confermi Fine lav. dsp. A123?");
    }
}
