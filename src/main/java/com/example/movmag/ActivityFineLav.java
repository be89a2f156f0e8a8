/*
 * Lists the items (dsp) whose work is open, and closes one when it is tapped in the list or when
 * its number is typed or scanned into an input field. A one-second timer polls g.isLstDsp until
 * the shared g.lstDsp is ready. init_cauList then builds the rows, the title count and the input
 * field. Both paths lead to chiedi, which stores the item in g.dspSel. Once the user confirms and
 * fine() returns true, chiedi removes the item from g.lstDsp and calls init_cauList again. List
 * rows and g.lstDsp share indices, so the list is rebuilt after every removal.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActivityFineLav extends Activity {
    RelativeLayout layout;
    globals g;
    String[] cauList;
    ArrayAdapter<String> adapter;
    TextView txtTitolo, txtAttesa;
    EditText myDsp;
    ListView list = null;
	/**
	 * Poll period in milliseconds for runnable1.
	 */
	private final int interval1 = 1000; // 1 Second
	private Handler handler1 = new Handler();
	/**
	 * Re-arms itself each second until g.isLstDsp is true, then builds the list once and does not
	 * re-arm.
	 */
	private Runnable runnable1 = new Runnable(){
	     @SuppressLint("ShowToast")
	     public void run() {
	    	  if (g.isLstDsp) {
	    		  init_cauList();
	    	  }
	    	  else {
	    	      g.arma_timer(handler1,runnable1,interval1);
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
			globals.getInstance().writeLog("Fatal ActivityFineLav onCreate", ex.toString()); 
		}
		
    }

    private void crea_layout() {

    	try {
	    		
	    	txtTitolo = g.add_TextView(this, layout, 0, "Fine lav.", g.FONT_SMALL, 0, 0, 70, 10, true, false, true);
	    	txtTitolo.setBackgroundColor(Color.CYAN);
	    	
	    	list = g.add_ListView(this, layout, 0, g.FONT_LARGE, 0, 10, 100, 90);
    	
	    	g.add_button(this, layout, costanti.BTN_USCITA, "USCITA", costanti.COLOR_USCITA, g.FONT_LARGE, 70, 0, 30, 10, new MyExitHandler(), null);

	        txtAttesa = g.add_TextView(this, layout, 4, "ATTENDERE ...", g.FONT_VERY_LARGE, 0, 10, 100, 90, true, true, true);

	        // Starts the polling; only runnable1 builds the list, so the wait label stays over it
	        // until g.isLstDsp turns true.
	        g.arma_timer(handler1,runnable1,interval1);

    	}
    	catch(Exception ex) {		
	 		g.myToast(this, "Fatal crea_layout " + ex.toString()); 
			globals.getInstance().writeLog("Fatal ActivityFineLav crea_layout", ex.toString()); 
			finish();
    	}
    }

    private void init_cauList() {
    	
    	globals g = globals.getInstance();
    	
    	// Rebuilt from g.lstDsp on each call, so after a removal the row numbers restart from 1
    	// with no gaps.
    	cauList = new String[g.lstDsp.size()];

    	for(int i=0;i<g.lstDsp.size();i++)
    	{
            final clsDsp dsp = g.lstDsp.get(i);

    		// For example, index 0 with rep "A", num "12" and mt 4.6 gives "1) A12 Inizio:
    		// <myInizio> Mt: 5", with mt rounded to the nearest whole number.
    		cauList[i] = String.valueOf(i+1) + ") " + dsp.rep + dsp.num + " Inizio: " + dsp.myInizio + " Mt: " + String.valueOf( Math.round(dsp.mt));
    	}
    	
        txtAttesa.setVisibility(View.INVISIBLE);            

        txtTitolo.setText("Fine lav. (" + String.valueOf(g.lstDsp.size()) + " dsp.)");

        // Called again after each close: the field of the previous call gives way to the new one.
        if (myDsp != null) layout.removeView(myDsp);
        // A single-line field for the item number; a scanner or the keyboard ends the entry with a
        // newline, which triggers the watcher below.
        myDsp = g.add_EditText(this, layout, 1, "", g.FONT_SMALL, 15, 2, 40, 8, false, false, false);
        
        myDsp.setMaxLines(1);
        
        myDsp.addTextChangedListener(new TextWatcher() {          
            public void afterTextChanged(Editable s) {
            	
            	// Acts only when the text ends in a newline and has at least one character before
            	// it; the setText("") further down re-enters this method with empty text, and this
            	// test ignores it.
            	if (s != null && s.length() > 1 && s.charAt(s.length()-1) == '\n') {
            		
            		String myS = s.toString().replaceAll("\\n", "").replaceAll("\\r", "");
            		
            		Boolean isNum = true;
            		
            		try
            		{
            			// Accepts a plain number such as "123".
            			Integer.parseInt(myS);
            		}
            		catch( NumberFormatException nfe1 )
            		{
            			// Otherwise drops one leading character and retries, so "D123" becomes
            			// "123"; "DX12" still fails, and only the toast is shown.
            			myS = myS.substring(Math.min(1, myS.length()));
            			try
                		{
                			Integer.parseInt(myS);
                		}
                		catch( NumberFormatException nfe2 )
                		{
                			g.myToast(ActivityFineLav.this, "Codice disp. errato");
                			isNum = false;
                		}
            		}
            		
                    // svuoto il campo e nascondo la tastiera
                    myDsp.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(myDsp.getWindowToken(), 0);

                    if (isNum) {

                        for(int i=0;i<g.lstDsp.size();i++)
                        {
                            final clsDsp dsp = g.lstDsp.get(i);

                            // Compared as integers, so a typed "0123" matches a stored num "123";
                            // the first match is passed to chiedi and the search stops.
                            if (Integer.parseInt(dsp.num) == Integer.parseInt(myS)) {
                                chiedi(dsp);
                                return;
                            }
                        }

                        // Reached when no item in g.lstDsp has that number.
                        g.myToast(ActivityFineLav.this, "Nessuna lav. da chiudere per disp. " + myS);
                    }
            	}       	
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });
        

    	// Row i of this adapter is built from g.lstDsp.get(i), which the click handler below
    	// relies on.
    	adapter = new ArrayAdapter<String>(this, R.layout.mylist, cauList) {
    		
            public View getView(int position, View convertView, ViewGroup parent) {
              View view = super.getView(position, convertView, parent);
              
              TextView tv = view.findViewById(android.R.id.text1);

              tv.setTextSize(g.FONT_SMALL);

              return view;
            }
          };

          list.setAdapter(adapter);
          list.setDividerHeight(4);
          list.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
          list.setVerticalScrollBarEnabled(true);
          list.setOnItemClickListener( new AdapterView.OnItemClickListener()
          {
              public void onItemClick(AdapterView<?> parent, View view, int position, long id)
              {
                  // The row position is used directly as an index into g.lstDsp; this holds
                  // because cauList was built from g.lstDsp in the same order.
                  g.itemSel = position;
                  g.itemValue = (String) list.getItemAtPosition(position);

                  chiedi(g.lstDsp.get(g.itemSel));
              }
          });

    }

    private void chiedi(final clsDsp dsp) {
	    
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
        // set title
        alertDialogBuilder.setTitle("Fine lavorazione");

        final String msg = "Fine lav. dsp. " + dsp.rep + dsp.num;
        
        // The Si handler acts on g.dspSel, so the item is stored before the dialog is shown.
        g.dspSel = dsp;
        
        // set dialog message
        alertDialogBuilder
        	.setMessage("Confermi " + msg + "?")
            .setCancelable(false)
            .setPositiveButton("Si",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
    	    	            	
            	// On false nothing changes here: the item stays in the list, and this code shows
            	// no message.
            	if (g.dspSel.fine()) {
            		g.myToast(ActivityFineLav.this, "OK " + msg);

                	for(int i=0;i<g.lstDsp.size();i++)
                	{                   
                        final clsDsp dsp2 = g.lstDsp.get(i);

                        // Matches on rep, num and prg together and removes only the first such
                        // entry; the break also avoids continuing over indices that the removal
                        // has shifted.
                        if (dsp2.rep.equals(dsp.rep) && dsp2.num.equals(dsp.num) && dsp2.prg.equals(dsp.prg)) {                               
                            g.lstDsp.remove(i);
                            break;
                        }
                	}

                    // Rebuilds the rows, the title count and the input field from the shortened
                    // list.
                    init_cauList(); // ricarico la lista
                }
            	
            }
          })
        .setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // Only closes the dialog; g.dspSel still holds the item.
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
