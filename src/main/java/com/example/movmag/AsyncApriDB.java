/*
 * Prepares the local SQLite database off the main thread: createDatabase and then openDatabase, on
 * a MySQLiteHelper built from MainActivity.mContext. doInBackground returns "1" when both succeed
 * and "0" otherwise, logging the cause; onPostExecute does nothing with the result.
 */
package com.example.movmag;

import android.database.SQLException;
import android.os.AsyncTask;

import java.io.IOException;

class AsyncApriDB extends AsyncTask<String, Integer, String> {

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
    protected String doInBackground(String... params) {

    	String ret = "1";
        globals g = globals.getInstance();
    	   	
		MySQLiteHelper myDbHelper = new MySQLiteHelper(MainActivity.mContext);
		 
		try {
		 
			myDbHelper.createDatabase();
		 
		} catch (IOException ioe) {
		 
            g.writeLog("AsyncApriDB doInBackground Database create: ", ioe.toString());
            // A failed create returns at once, so openDatabase is never tried.
            return "0";
		 
		}

		try {
		 
			myDbHelper.openDatabase();
		 
		}catch(SQLException sqle){
		 
            g.writeLog("AsyncApriDB doInBackground Database open: ", sqle.toString());
            // A failed open is logged and reported as "0" like a failed create.
            ret = "0";
		 
		}
		
		return ret;    	
    }
    
}
