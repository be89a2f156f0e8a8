/*
 * Shows the log file written by AsyncWriteLog (DB_PATH/LOG_NAME) as a scrolling list with one row
 * per line, under a cyan title and an exit button. onCreate builds an empty RelativeLayout, then
 * crea_layout adds the views, reads the whole file on the main thread and hides the wait label.
 * init_cauList binds the lines to the list. Only the current log is read, not the Old-prefixed
 * copy. A missing file leaves the list empty; any other failure is toasted and logged, and the
 * activity closes.
 */
package com.example.movmag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class ActivityFileLog extends Activity {
    RelativeLayout layout;
    globals g;
    /**
     * Lines of the log file in file order, handed to the list adapter.
     */
    String[] cauList;
    ArrayAdapter<String> adapter;
    TextView txtTitolo, txtAttesa;
    ListView list = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
	        super.onCreate(savedInstanceState);

	    	layout = new RelativeLayout(this);
	        setContentView(layout);
	        
	        g = globals.getInstance();

	        crea_layout();
		}
		catch(Exception ex) {				
			globals.getInstance().writeLog("Fatal ActivityFileLog onCreate", ex.toString()); 
		}
		
    }

    private void crea_layout() {

    	try {
	    		
	    	txtTitolo = g.add_TextView(this, layout, 0, "LOG FILE", g.FONT_LARGE, 0, 0, 70, 10, true, false, true);
	    	txtTitolo.setBackgroundColor(Color.CYAN);
	    	
	    	list = g.add_ListView(this, layout, 0, g.FONT_LARGE, 0, 10, 100, 90);
    	
	    	g.add_button(this, layout, costanti.BTN_USCITA, "USCITA", costanti.COLOR_USCITA, g.FONT_LARGE, 70, 0, 30, 10, new MyExitHandler(), null);

	        // Covers the list area with the same bounds (0, 10, 100, 90) while the file is read;
	        // it is hidden at the end of the try block.
	        txtAttesa = g.add_TextView(this, layout, 4, "ATTENDERE ...", g.FONT_VERY_LARGE, 0, 10, 100, 90, true, true, true);

            try{
                // open the file for reading
                FileReader fildat = new FileReader(globals.getInstance().DB_PATH + "/" + costanti.LOG_NAME);

                // instantiate the buffered reader
                BufferedReader brdin = new BufferedReader(fildat);

                List<String> lines = new ArrayList<String>();
                String myString;

                // read the next line
                while ((myString = brdin.readLine()) != null) {
                    lines.add(myString);
                }

                // close the file
                brdin.close();

                // An empty file gives a zero-length array, so the list shows no rows.
                cauList = lines.toArray(new String[0]);

                if (cauList != null) {
                    init_cauList(cauList);
                }

            }
            catch(FileNotFoundException ex1){
                // With no log yet the list stays empty, and execution still reaches the line below
                // that hides the wait label.
                ; // non faccio nulla!
            }

	        txtAttesa.setVisibility(View.INVISIBLE);

    	}
    	catch(Exception ex) {		
	 		// Read errors other than a missing file land here, so the activity closes instead of
	 		// showing a partial list.
	 		g.myToast(this, "Fatal crea_layout " + ex.toString()); 
			globals.getInstance().writeLog("Fatal ActivityFileLog crea_layout", ex.toString()); 
			finish();
    	}
    }

    private void init_cauList(String[] cauList) {

    	// Rows use R.layout.mylist; getView only shrinks the android.R.id.text1 label to
    	// FONT_VERYSMALL.
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.mylist, cauList) {
    		
            public View getView(int position, View convertView, ViewGroup parent) {
              View view = super.getView(position, convertView, parent);
              
              TextView tv = view.findViewById(android.R.id.text1);

              tv.setTextSize(g.FONT_VERYSMALL);

              return view;
            }
          };

          list.setAdapter(adapter);
          list.setDividerHeight(4);
          list.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
          list.setVerticalScrollBarEnabled(true);

    }

	class MyExitHandler implements View.OnClickListener{
		public void onClick(View v) {
        	Intent intent = new Intent();
        	// Returns RESULT_CANCELED with an empty Intent to the caller.
        	setResult(RESULT_CANCELED, intent);
        	finish();			
		}
	}
	

}
