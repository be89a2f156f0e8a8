package com.example.movmag;

import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;

import java.sql.Connection;

/**
 * params[0] picks the action: LOAD_ADD calls carica_utenti, LOAD_DSP calls carica_dsp and CHECK_DSP
 * calls check_dsp. Any other value first sends the rows waiting in dati_server, then the statement
 * in params[1].
 */
class AsyncExecQuery extends AsyncTask<String, Integer, String> {

    @Override
    protected void onPreExecute() {
    }

    protected String doInBackground(Void... arg0) {

        return "";
    }

    @Override
    protected void onProgressUpdate(Integer... a) {
    }

    @Override
    protected void onPostExecute(String result) {
    }

    @Override
    protected void onCancelled() {
        globals.getInstance().writeLog("AsyncExecQuery", "Cancelled");
    }

    @Override
    protected String doInBackground(String... params) {

        globals g = globals.getInstance();
        Connection conn = null;
    	
		try {
			conn = clsSQLServer.openConn();
 	       	
			// Without a connection a statement is kept in dati_server, to be sent later. The log
			// records how many rows are waiting.
			if (conn == null) {
                if (params[0].equals(costanti.QUERY)) {
                    MySQLiteHelper.crea_record_per_Server(String.valueOf(g.nrRecordDaTx), params[1]);
                }
                g.writeLog("AsyncExecQuery non collegato al Server", "Record da TX: " + String.valueOf(g.nrRecordDaTx));
			}
			else {
				  	   	
		    	if (params[0].equals(costanti.LOAD_ADD)) // ecco la query!
		    	{		   
    	    	 	g.carica_utenti(conn);
		    	}
                else if (params[0].equals(costanti.LOAD_DSP)) // ecco la query!
                {
                    g.carica_dsp(conn);
                }
                else if (params[0].equals(costanti.CHECK_DSP)) // ecco l'operazione!
                {
                    g.check_dsp(conn);
                }
                else { // ecco la query!

                    // invio prima i record in attesa nel DB locale
                    if (g.nrRecordDaTx > 0) {
                        Cursor Cursor1 = null;
                        try {
                            // Rows are sent oldest first by data, then by cmd, the count when each
                            // was kept. Each row is deleted after its statement runs, matched on
                            // macchina, cmd and data.
                            Cursor1 = MySQLiteHelper.myDataBase.rawQuery("SELECT macchina,cmd,data,msg,rowId from dati_server order by data,cmd", null);

                            Boolean hasRows = false;

                            if (Cursor1.getCount() > 0) {
                                hasRows = true;

                                for (int i = 0; i < Cursor1.getCount(); i++) {
                                    Cursor1.moveToPosition(i);

                                    g.rowId = Cursor1.getInt(4);

                                    int rows = clsSQLServer.execQuery(conn, Cursor1.getString(3));

                                    g.writeLog("execQuery rows " + String.valueOf(rows), Cursor1.getString(2));

                                    MySQLiteHelper.myDataBase.execSQL("delete from dati_server WHERE macchina == ? and cmd = ? and data = ?",
                                            new Object[] { Cursor1.getString(0), Cursor1.getString(1), Cursor1.getString(2) });
                                }
                            }

                            if (Cursor1 != null && !Cursor1.isClosed()) {
                                Cursor1.close();
                            }

                            // Recounts only when rows existed, so nrRecordDaTx holds whatever was
                            // not deleted.
                            if (hasRows) {
                                Cursor1 = MySQLiteHelper.myDataBase.rawQuery("SELECT * from dati_server", null);
                                g.nrRecordDaTx = Cursor1.getCount();
                            }
                        } catch (Exception ex) {
                            // A backlog failure is logged only, and params[1] is still sent below.
                            g.writeLog("Fatal AsyncExecQuery1: ", ex.toString());
                        } finally {
                            if (Cursor1 != null && !Cursor1.isClosed()) {
                                Cursor1.close();
                            }
                        }
                    }

                    // The current statement goes after the backlog, keeping the send order.
                    clsSQLServer.execQuery(conn, params[1]);
                }

				if(conn!=null) { 
					conn.close();
				} 				
			}
  	   	}
    	catch(SQLException sqle) {		
            g.writeLog("Fatal AsyncExecQuery2: ", sqle.toString()); 
    	}
    	catch(java.sql.SQLException sqle1) {		
            g.writeLog("Fatal AsyncExecQuery3: ", sqle1.toString());
    	}    	
    	catch (Exception e) {
            g.writeLog("Fatal AsyncExecQuery4", e.toString());
    	}
		finally {
			// Also when an exception skipped the close above; closing a closed connection does
			// nothing.
			if(conn!=null) { 
				clsSQLServer.closeConn(conn);
			} 				
		}
		
    	return "";
    }
}
