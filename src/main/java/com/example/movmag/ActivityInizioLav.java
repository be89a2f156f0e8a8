/*
 * The entered code is cleaned into g.codDsp and checked through AsyncExecQuery, while runnable1
 * polls g.dspInizio.isAttesa once a second. When the wait ends, an empty g.dspInizio.msgErr leads
 * to chiedi, which calls g.dspInizio.inizio() if the user confirms. Otherwise the error text is
 * toasted. txtApp echoes what is being typed and, after Enter, the code that was entered.
 */
package com.example.movmag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Takes an item code typed or scanned into myDsp. On Enter it starts check_dsp in the background,
 * polls until it ends, then asks to confirm the start.
 */
public class ActivityInizioLav extends Activity {
    RelativeLayout layout;
    globals g;
    String[] cauList;
    ArrayAdapter<String> adapter;
    TextView txtTitolo, txtAttesa, txtApp;
    EditText myDsp;
    ListView list = null;
	private final int interval1 = 1000; // 1 Second
	private Handler handler1 = new Handler();
	/**
	 * Re-arms every second while g.dspInizio.isAttesa is true; the watcher sets the flag to true,
	 * and this class never clears it.
	 */
	private Runnable runnable1 = new Runnable(){
	     @SuppressLint("ShowToast")
		public void run() {
	    	  
	    	  if (g.dspInizio.isAttesa) {
	    	      g.arma_timer(handler1,runnable1,interval1);
	    	  }
	    	  else {

				  // Clears the field for the next code; the watcher then sees empty text and only
				  // blanks txtApp.
				  myDsp.setText("");

	    		  txtAttesa.setVisibility(View.INVISIBLE);
	    		  
	    		  // An empty msgErr means the check reported no error.
	    		  if (g.dspInizio.msgErr.equals("")) {
	    			  chiedi();
	    		  }
	    		  else {
	  	        	g.myToast(ActivityInizioLav.this, g.dspInizio.msgErr);
	    		  }
	    	  }
	     }
	};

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
			globals.getInstance().writeLog("Fatal ActivityInizioLav onCreate", ex.toString()); 
		}
		
    }

    private void crea_layout() {

    	try {
	    		
	    	txtTitolo = g.add_TextView(this, layout, 0, "Inizio lavorazione", g.FONT_LARGE, 0, 0, 100, 10, true, false, true);
	    	txtTitolo.setBackgroundColor(Color.CYAN);
	    	
	    	g.add_button(this, layout, costanti.BTN_USCITA, "USCITA", costanti.COLOR_USCITA, g.FONT_SMALL, 30, 70, 40, 10, new MyExitHandler(), null);
	    	
	    	g.add_TextView(this, layout, 0, "Disp.:", g.FONT_SMALL, 10, 20, 20, 10, true, false, true);

	    	txtApp = g.add_TextView(this, layout, 0, "", g.FONT_SMALL, 10, 80, 80, 10, true, false, true);
    	
	        txtAttesa = g.add_TextView(this, layout, 4, "ATTENDERE ...", g.FONT_VERY_LARGE, 0, 25, 100, 55, true, true, true);
	        
	        txtAttesa.setVisibility(View.INVISIBLE);
	        
	        myDsp = g.add_EditText(this, layout, 1, "", g.FONT_SMALL, 30, 15, 40, 10, false, false, false);
	        
	        myDsp.addTextChangedListener(new TextWatcher() {
	            public void afterTextChanged(Editable s) {
	            	
					// Only text of two or more characters ending in a newline counts as entered;
					// other edits fall to the else branch and are echoed into txtApp.
					if (s != null && s.length() > 1 && s.charAt(s.length()-1) == '\n') {

                        g.writeLog("Inizio1 lav.", s.toString() + " len " + String.valueOf(s.length()));

						// Newlines are removed and the text upper-cased, so "ab123456789\n"
						// becomes "AB123456789".
						g.codDsp = s.toString().replaceAll("\\n","").replaceAll("\\r", "").toUpperCase();

                        g.writeLog("Inizio2 lav.", s.toString() + " len " + String.valueOf(s.length()));

                        // Keeps only the last BARCODE_LEN (9) characters, so "AB123456789\n" becomes
                        // "123456789".
                        if (g.codDsp.length() > costanti.BARCODE_LEN)
                        {
                            g.codDsp = g.codDsp.substring(g.codDsp.length() - costanti.BARCODE_LEN);
                        }

                        g.writeLog("Inizio3 lav.", s.toString() + " len " + String.valueOf(s.length()));

	        	    	// Set before the task and the timer start, so the first tick cannot read a
	        	    	// stale false left by a previous check.
	        	    	g.dspInizio.isAttesa = true;
	        	    	
	                    // CHECK_DSP makes AsyncExecQuery call check_dsp.
	                    new AsyncExecQuery().execute(costanti.CHECK_DSP);
	                    
	        	        txtAttesa.setVisibility(View.VISIBLE);

	        	        // The first poll comes one second later; from then on runnable1 re-arms
	        	        // itself.
	        	        g.arma_timer(handler1,runnable1,interval1);

						String txt = s.toString();

						  // clear() re-enters this watcher with empty text, and its else branch
						  // blanks txtApp; txtApp is set after that, so the entered code, newline
						  // included, stays visible.
						  s.clear();

						txtApp.setText(txt);
	            	}
					else
						txtApp.setText(s.toString());
	            }
	
	            public void beforeTextChanged(CharSequence s, int start, int count,
	                    int after) {
	            }
	
	            public void onTextChanged(CharSequence s, int start, int before,
	                    int count) {
	            }
	        });
	        


    	}
    	catch(Exception ex) {		
	 		g.myToast(this, "Fatal crea_layout " + ex.toString()); 
			globals.getInstance().writeLog("Fatal ActivityInizioLav crea_layout", ex.toString()); 
			finish();
    	}
    }

    private void chiedi() {
	    
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
        // set title
        alertDialogBuilder.setTitle("Inizio lavorazione");

        final String msg = "Inizio lav. dsp. " + g.dspInizio.rep + g.dspInizio.num;
        
        // set dialog message
        alertDialogBuilder
        	.setMessage("Confermi " + msg + "?")
            .setCancelable(false)
            .setPositiveButton("Si",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
    	    	            	
            	// A false result shows nothing here; the dialog just closes.
            	if (g.dspInizio.inizio()) {
            		g.myToast(ActivityInizioLav.this, "OK " + msg);
                }
                
            }
          })
        .setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
            }
        });

         
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
 
        // show it
        alertDialog.show();
    }
    
	class MyExitHandler implements View.OnClickListener{
		public void onClick(View v) {
        	Intent intent = new Intent();
        	setResult(RESULT_CANCELED, intent);
        	finish();			
		}
	}
	

}
