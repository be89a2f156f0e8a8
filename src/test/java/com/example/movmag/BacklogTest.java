/*
 * Checks the local queue of server statements in the table dati_server. An end of work confirmed
 * while the server cannot be reached stays queued and counted in nrRecordDaTx. The next action,
 * once the server answers, empties the queue and reaches the server too. The count is also rebuilt
 * from the queued rows when the local database is opened again.
 */
package com.example.movmag;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.database.Cursor;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BacklogTest extends AppTest {

    /**
     * Counts the queued rows in the app's local database; myDataBase must already be open, as it
     * is used without a check.
     */
    static int waiting() {
        try (Cursor c = MySQLiteHelper.myDataBase.rawQuery("SELECT * FROM dati_server", null)) {
            return c.getCount();
        }
    }

    @Test
    public void statementsMadeOfflineAreSentFirstOnceTheServerAnswers() throws Exception {
        server("INSERT INTO addetti VALUES ('7', 'pw7', 'Mario Rossi', 'T')",
                "INSERT INTO macchine VALUES (2901, -1, NULL)",
                "INSERT INTO gruppi_lavorazioni VALUES ('002', 40, '5003')",
                "INSERT INTO disposizioni VALUES ('002', 'A', 123, 1, NULL, 12.6, 3.5),"
                        + " ('002', 'B', 45, 1, NULL, 7, 1)",
                "INSERT INTO disp_lavorazioni VALUES ('002', 'B', 45, 1, 10, 40, 0)",
                "INSERT INTO disp_macchina (dsp_dit, dsp_rep, dsp_num, dsp_prg, macchina, dt_inizio)"
                        + " VALUES ('002', 'A', 123, 1, 2901, '2026-12-17 08:00:00')");
        ActivityFineLav fine = LavTest.open("FINE LAV.", ActivityFineLav.class);
        // The list fills from the server in the background, so the test waits until the one open
        // row of A123 is shown.
        waitFor(() -> fine.list.getCount() == 1);

        // From here the app's server connections go to port 1 of this machine, where nothing is
        // expected to answer, so the confirmed end of work can only be queued locally.
        System.setProperty("movmag.sqlserver", "127.0.0.1:1");
        fine.myDsp.setText("123\n");
        AlertDialog dialog = LavTest.asks(null, "Confermi Fine lav. dsp. A123?");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("OK Fine lav. dsp. A123");
        drainTasks();
        assertEquals(2, waiting());
        assertEquals(2, globals.getInstance().nrRecordDaTx);
        // A123's server row still has no dt_fine, so no queued statement reached the server.
        assertEquals(List.of("1"), rows("SELECT count(*) FROM disp_macchina WHERE dt_fine IS NULL"));

        // With the property cleared, connections reach the test database again.
        System.clearProperty("movmag.sqlserver");
        ActivityInizioLav inizio = Robolectric.buildActivity(ActivityInizioLav.class).setup().get();
        inizio.myDsp.setText("B45\n");
        LavTest.asks(dialog, "Confermi Inizio lav. dsp. B45?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("OK Inizio lav. dsp. B45");
        drainTasks();
        assertEquals(0, waiting());
        assertEquals(0, globals.getInstance().nrRecordDaTx);
        // The queue is empty and both actions are on the server: A123 closed, B45 open, and the
        // machine's cau_id at -1.
        assertEquals(List.of("A | t", "B | f"),
                rows("SELECT dsp_rep, dt_fine IS NOT NULL FROM disp_macchina ORDER BY dsp_rep"));
        assertEquals(List.of("-1"), rows("SELECT cau_id FROM macchine"));
    }

    @Test
    public void theCountWaitingIsReadWhenTheLocalDatabaseOpens() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        drainTasks();
        // Queues two statements directly while the server is reachable.
        MySQLiteHelper.crea_record_per_Server("0", "update macchine set cau_id=0");
        MySQLiteHelper.crea_record_per_Server("1", "update macchine set cau_id=1");
        closeDatabase();
        // freshState drops the globals instance, so the new count starts from nothing, and the
        // unreachable server keeps the two rows from being sent; an answer of 2 can only come from
        // reading dati_server on open.
        freshState();
        System.setProperty("movmag.sqlserver", "127.0.0.1:1");
        Robolectric.buildActivity(MainActivity.class).setup();
        drainTasks();
        assertEquals(2, globals.getInstance().nrRecordDaTx);
    }
}
