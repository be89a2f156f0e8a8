/*
 * Appends one line to the log file DB_PATH/LOG_NAME in the background: a timestamp, then
 * params[0]. Before writing, a file that has reached FILE_MAX_LEN is renamed to "Old" plus
 * LOG_NAME, and writing goes to a new file under the original name. The file is opened in append
 * mode for each call.
 */
package com.example.movmag;

import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class AsyncWriteLog extends AsyncTask<String, Integer, String> {

    /**
     * 1024 * 1024 * 2 = 2,097,152 bytes. The size is checked before writing, so the file can pass
     * this limit by the line being appended.
     */
    private int FILE_MAX_LEN = 1024*1024*2; // dimensione max file di 2 MB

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

        try {

            File file;

            String dir, fileName;

            dir = globals.getInstance().DB_PATH;
            fileName = costanti.LOG_NAME;

            file = new File(dir,fileName);
        			 
			if (!file.exists()) {
				file.createNewFile();
			}
            else {
                if (file.length() >= FILE_MAX_LEN) {
                    // il log troppo grande diventa il vecchio log
                    File file2 = new File(dir, "Old" + fileName);
                    file.renameTo(file2);
                    // A fresh File for the original name; the FileWriter below creates it.
                    file = new File(dir,fileName);
                }
            }

            FileWriter fw = new FileWriter(file.getAbsoluteFile(), true);
    		try (BufferedWriter bw = new BufferedWriter(fw)) {
    			// Format dd/MM/yy kk:mm:ss, where kk is the hour from 1 to 24, then a space and
    			// params[0]; only params[0] is written.
    			bw.append(DateFormat.format("dd/MM/yy kk:mm:ss", System.currentTimeMillis()) + " " + params[0] + System.getProperty("line.separator"));
    			bw.flush();
    		}
    	} catch (IOException e) {
   			// Write failures go only to Logcat, not into the log file.
   			Log.e("AsyncWriteLog", params[0] + System.getProperty("line.separator") + e.getMessage());
    	}
		
    	return "";
    }
}
