/*
 * Builds the main screen in code on a RelativeLayout, starts the server-load and local-database
 * tasks, and runs a login flow that swaps between a user-entry form and a work menu. A one-second
 * Handler loop refreshes the clock and the server indicator, reading globals.isServerCollegato
 * whenever the static updateConnessione flag is set, which clsSQLServer.openConn does. A login is
 * checked against globals.lstUte; a match stores the user in globals.UteSel and shows the start,
 * end and log buttons, which open child activities. An optional UTENTE intent extra logs a user in
 * automatically after the tasks queued before it on the serial executor. Exit goes through
 * exitHandler, which stops the loop, closes the local database and finishes.
 */
package com.example.movmag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainActivity extends Activity {

    /**
     * Application context, also used to build the two EditText fields in crea_dati_base.
     */
    public static Context mContext = null;
    private Handler exitHandler;
    private TextView txtUtente, txtId, txtPw, txtDataOra, lblAdd, lblId, lblPw;
    private ImageView imgServer;
    RelativeLayout layout;
    private Button btnInizioLav,btnFineLav,btnLog;
    Boolean isUscitaProgramma = false;

	/**
	 * Set by exitHandler so the clock loop stops rescheduling itself; cleared again in
	 * onActivityResult.
	 */
	private Boolean stopRunnable = false;
	private final int interval = 1000;
    private Handler handler = new Handler();
	/**
	 * Clock loop: each run formats the current time as dd/MM/yy HH:mm:ss, repaints the server dot
	 * green or red, and reposts itself after interval milliseconds.
	 */
	private Runnable runnable = new Runnable(){
		@SuppressLint("ShowToast")
		public void run() {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
			txtDataOra.setText (df.format(c.getTime()));
			int resId;
			//tracciamento connessione
			if (updateConnessione){
				resId = globals.getInstance().isServerCollegato ? R.drawable.circle_green : R.drawable.circle_red;
				imgServer.setImageResource(resId);
			}
			// Checked after the UI update, so the tick that first sees stopRunnable still paints
			// once before the chain ends.
			if (!stopRunnable)
				handler.postDelayed(runnable, interval);
		}
	};
    /**
     * Static so clsSQLServer.openConn can set it after each connection attempt; while true, every
     * tick reloads the indicator image.
     */
    public static Boolean updateConnessione = true;

    String msgErr;
    private Button btnAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this.getApplicationContext();

		//orientamento portrait
        MainActivity.this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// All widgets are added to this single layout by the globals helpers; no XML layout is
		// inflated.
		layout = new RelativeLayout(this);
		setContentView(layout);

        this.setTitle("LAVORAZIONI");
		globals.getInstance();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Screen size in pixels, stored in globals before any widget is created.
		globals.getInstance().dimX = size.x;
		globals.getInstance().dimY = size.y;

		// Font sizes must be set before crea_dati_base runs, because it passes them to every
		// widget it creates.
		globals.getInstance().FONT_EXTRASMALL=12;//dp
		globals.getInstance().FONT_VERYSMALL=14;//dp
		globals.getInstance().FONT_SMALL=18;//dp
		globals.getInstance().FONT_LARGE=24;//dp
		globals.getInstance().FONT_VERY_LARGE=28;//dp

		// The trailing slash matters: MySQLiteHelper builds the database path as DB_PATH +
		// DB_NAME.
		globals.getInstance().DB_PATH =this.getFilesDir().getAbsolutePath() + "/";//path in memoria INTERNA

		// Widgets must exist before the first tick, since the loop writes to txtDataOra and
		// imgServer.
		crea_dati_base();
		handler.postDelayed(runnable, interval);

		//Elimina il file di log
        File file = new File(globals.getInstance().DB_PATH, costanti.LOG_NAME);
        // The log file is removed on each launch, so it holds only entries written after this
        // point.
        file.delete();

        globals.getInstance().connString =costanti.SERVER_ADDRESS+"/" +costanti.NOME_DB+";instance="+costanti.SERVER_INSTANCE;
        globals.getInstance().idSQL = "RDT";
        globals.getInstance().pwSQL = "SQL_PASSWORD";
    	globals.getInstance().formatoData=costanti.FORMATO_DATA;//formato server
    	
    	//carica i dati iniziali
		new AsyncExecQuery().execute(new String[]{costanti.LOAD_ADD,""});

        //apre il database locale
    	new AsyncApriDB().execute(new String[]{""});

    	//Gestione Exit Handler
		exitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Stopping the loop first keeps any later tick from rescheduling itself once the
				// activity is finishing.
				stopRunnable = true;
				// A fresh helper instance is enough here because closeDataBase closes the static
				// shared myDataBase.
				MySQLiteHelper myDbHelper = new MySQLiteHelper(MainActivity.this);
				myDbHelper.closeDataBase();
				finish();
			}
		};

		//vede se era stato chiamato con parametri da programma esterno
        String sVal= getIntent().getStringExtra("UTENTE");
		globals.getInstance().myToast(this, "Utente "+sVal);
		if (sVal != null){
			// Drops the first three characters of the extra, for example ABC123 becomes 123; that
			// remainder is used as both id and password.
			sVal = sVal.substring(3);//toglie i primi 3 caratteri
			globals.getInstance().myToast(this, "Utente "+sVal);
			//attende che carichi gli utenti: i task avviati sopra girano in serie prima di questo
			final String ute = sVal;
			// The serial executor runs this only after the LOAD_ADD and database tasks queued
			// above finish their background work; the login is posted back to the UI thread
			// because it touches views.
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							txtId.setText(ute);
							txtPw.setText(ute);
							check_utente(ute, ute);
						}
					});
				}
			});
		}
    }

    /**
     * Builds the header rows, the login form and the menu buttons; the menu buttons start
     * invisible so the screen opens on the login form. Any exception is logged, leaving the screen
     * partly built.
     */
    private void crea_dati_base() {
        try {
        	
            globals glb= globals.getInstance();

            //dati ultimo caricamento
            txtDataOra = globals.getInstance().add_TextView(this, layout, 1,"",  glb.FONT_SMALL, 5, 0, 90, 5,false, false, false);
            // Version text comes from MySQLiteHelper's DB_VERSION, DB_SUBVERSION and DB_DATE
            // constants.
            glb.add_TextView(this, layout, 1,"Versione SW:"+String.valueOf(MySQLiteHelper.DB_VERSION)+"."+String.valueOf(MySQLiteHelper.DB_SUBVERSION)+" - "+MySQLiteHelper.DB_DATE,  glb.FONT_SMALL, 5, 5, 90, 5,false, false, false);
            glb.add_TextView(this, layout, 1,"Server  TCP-IP: "+costanti.SERVER_ADDRESS,  glb.FONT_SMALL, 5, 10, 90, 5,false, false, false);
            //sulla stessa riga c'è anche l'immagine
            imgServer = globals.getInstance().add_ImageView(this, layout,0, 0,90, 10, 5, 5, 0);
            imgServer.setImageResource(R.drawable.circle_red);

            glb.add_TextView(this, layout, 1,"Palmare TCP-IP: "+globals.getInstance().get_ip(),  glb.FONT_SMALL, 5, 15, 90, 5,false, false, false);

            //UTENTE
            globals.getInstance().add_TextView(this, layout, 2,"Utente: ",  glb.FONT_SMALL, 5, 20, 20, 5,false, false, false);
            txtUtente = globals.getInstance().add_TextView(this, layout, 2,"NON DEFINITO",  glb.FONT_SMALL, 25, 20, 70, 5,false, false, false);

            //DICHIARAZIONE UTENTE
            lblAdd = globals.getInstance().add_TextView(this, layout, 1,"DICHIARAZIONE UTENTE",  glb.FONT_LARGE, 5, 30, 90, 10,false, false, true);
            lblId = globals.getInstance().add_TextView(this, layout, 1,"Id:",  glb.FONT_LARGE, 5, 40, 20, 10,false, false, true);
            // Built with the application context rather than the activity; the DATETIME input
            // class limits the soft keyboard to digits and date/time symbols.
            txtId = globals.getInstance().add_EditText(mContext, layout, 1,"",  glb.FONT_LARGE, 30, 40, 40, 8,false, false, false, InputType.TYPE_CLASS_DATETIME);
            lblPw = globals.getInstance().add_TextView(this, layout, 1,"Pw:",  glb.FONT_LARGE, 5, 50, 20, 10,false, false, true);
            txtPw = globals.getInstance().add_EditText(mContext, layout, 1,"",  glb.FONT_LARGE, 30, 50, 40, 8,false, false,false, InputType.TYPE_CLASS_DATETIME);

            txtPw.setOnKeyListener(new View.OnKeyListener() 
            {
                // Enter on the password field submits the login; returning false leaves the key
                // event unconsumed.
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // If the event is a key-down event on the "enter" button
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode){
                        case KeyEvent.KEYCODE_ENTER:
                        	//dal barcode o tastiera arriva l'enter
                        	check_utente(txtId.getText().toString(), txtPw.getText().toString());
            		    	return false;
                        }
                    }
                    return false;
                }
            });
            //btn lavorazioni
            btnInizioLav = globals.getInstance().add_button(this, layout, costanti.BTN_INIZ_LAV, "INIZIO LAV.",Color.CYAN, glb.FONT_LARGE, 20, 30, 60, 10, new MyClickHandler(), null);
            // Hidden until check_utente accepts a user and change_visibility shows the menu.
            btnInizioLav.setVisibility(View.INVISIBLE);

            btnFineLav = globals.getInstance().add_button(this, layout, costanti.BTN_FINE_LAV, "FINE LAV.", Color.CYAN, glb.FONT_LARGE, 20, 45, 60, 10, new MyClickHandler(), null);
            btnFineLav.setVisibility(View.INVISIBLE);

            // Occupies the same slot as the CONFERMA button created below; each change_visibility
            // call in this class passes opposite values, so only one of the two is visible.
            btnLog = globals.getInstance().add_button(this, layout, costanti.BTN_LOG, "LOG FILE", Color.YELLOW, glb.FONT_LARGE, 20, 60, 60, 10, new MyClickHandler(), null);
            btnLog.setVisibility(View.INVISIBLE);
            
            txtId.isFocusable(); 
            txtId.setFocusable(true); 
            // Focus goes to the id field so scanner or keyboard input lands there first.
            txtId.requestFocus(); 
           //btn per dichiarazione utente
            btnAdd = globals.getInstance().add_button(this, layout, costanti.BTN_CONFERMA, "CONFERMA",Color.CYAN, glb.FONT_LARGE, 20, 60, 60, 10, new MyClickHandler(), null);

            //USCITA
            globals.getInstance().add_button(this, layout, costanti.BTN_USCITA, "USCITA",costanti.COLOR_USCITA,  glb.FONT_LARGE, 20, 75, 60, 10, new MyClickHandler(), null);

        } catch (Exception ex) {
        	globals.getInstance().writeLog("Fatal ActivityMain crea_dati_base",ex.toString());
		}
    }
    /**
     * Dispatches every button by the view id that add_button assigns from the costanti BTN_
     * values; an id matching no branch does nothing.
     */
    class MyClickHandler implements View.OnClickListener {
        public void onClick(View v) {
            try {
                Intent intent;
                int ID= v.getId();
	            // -1 is View.NO_ID, a view that never got an id.
	            if (ID==-1){
					globals.getInstance().writeLog("MyClickHandler","No id");
	            } else if (ID==costanti.BTN_USCITA){
            		//se sono su dichiarazione utente esce dall'activity altrimenti ripropone la dichiarazione utente
            		if (txtId.getVisibility()==View.VISIBLE){
			            // Exit goes through exitHandler so the clock loop is stopped and the
			            // database closed before finish.
			            exitHandler.sendEmptyMessage(0);
            		}else{
            			//mostra inserimento dichiarazione
            			change_visibility(View.VISIBLE,View.INVISIBLE );
            		}
            		
            } else if (ID==costanti.BTN_CONFERMA) {
            	//btn conferma dichiarazione utente
        		if (txtId.getVisibility()==View.VISIBLE){
        			//l'utente viene confermato premendo enter sul campo pwd o con btn conferma
                    check_utente(txtId.getText().toString(), txtPw.getText().toString());
        		} 
            } else if (ID==costanti.BTN_INIZ_LAV) {
				intent = new Intent(MainActivity.this, ActivityInizioLav.class);
				// Request code 1 is shared by all child activities; any return restarts the clock
				// via onActivityResult.
				startActivityForResult(intent, 1);
            } else if (ID==costanti.BTN_LOG) {
				intent = new Intent(MainActivity.this, ActivityFileLog.class);
				startActivityForResult(intent, 1);
            } else if (ID==costanti.BTN_FINE_LAV) {
				// The LOAD_DSP load is only queued; ActivityFineLav starts at once without waiting
				// for it to complete.
				new AsyncExecQuery().execute(new String[]{costanti.LOAD_DSP});
				
				intent = new Intent(MainActivity.this, ActivityFineLav.class);
				startActivityForResult(intent, 1);
            }
			} catch (Exception ex) {
            	globals.getInstance().writeLog("Fatal ActivityMain MyClickHandler",ex.toString());
			}
        }

    }

    /**
     * Switches between the two screen states: the first argument drives the login form and
     * CONFERMA, the second the three work buttons. Calls here pass (VISIBLE, INVISIBLE) to show
     * the login and (INVISIBLE, VISIBLE) to show the menu.
     */
    private void change_visibility(int visibilityInput, int visibilityButtons ) {
    	//se compare input compare btn conferma
    	//se compare input scompare il resto
    	
		btnAdd.setVisibility(visibilityInput);

    	lblAdd.setVisibility(visibilityInput);
    	lblId.setVisibility(visibilityInput);
		txtId.setVisibility(visibilityInput);
    	lblPw.setVisibility(visibilityInput);
		txtPw.setVisibility(visibilityInput);

		btnInizioLav.setVisibility(visibilityButtons);
		btnFineLav.setVisibility(visibilityButtons);
		btnLog.setVisibility(visibilityButtons);
    }

	/**
	 * Linear search of globals.lstUte in which the first entry whose trimmed code equals cod
	 * decides the outcome. A stored code "12 " matches input "12", but input " 12" does not, since
	 * only the stored side is trimmed.
	 */
	public void check_utente(String cod, String pw){
		globals glb = globals.getInstance();

		if (glb.lstUte.size() != 0) {
			glb.myToast(MainActivity.this, "Check utente " + cod);
			for (int i = 0; i < glb.lstUte.size(); i++) {

				if (glb.lstUte.get(i).cod.trim().equals(cod)) {
					// The password is compared exactly, with no trimming or case folding.
					if (glb.lstUte.get(i).pw.equals(pw)) {
						glb.UteSel = glb.lstUte.get(i);
						txtUtente.setText(glb.UteSel.descr);
						//PULISCE GLI INPUT DI USER E PASSWORD
						txtId.setText("");
						txtPw.setText("");
						change_visibility(View.INVISIBLE, View.VISIBLE);
						//chiude la tastiera
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(txtPw.getWindowToken(), 0);
					} else {
						// A wrong password keeps the id, so only the password has to be entered
						// again.
						glb.myToast(MainActivity.this, "Password errata");
						txtPw.setText("");
					}
					// Returns on the first code match whether or not the password was right, so
					// later entries with the same code are never tried.
					return;
				}
			}
			glb.myToast(MainActivity.this, "Utente '" + cod + "' non esiste");
		} else
			glb.myToast(MainActivity.this, "Nessun utente definito");
		// Reached only when no code matched or the list was empty; both fields are cleared for a
		// fresh attempt.
		txtPw.setText("");
		txtId.setText("");

	}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
			// Resets the stop flag and schedules a tick whenever any child activity returns.
			stopRunnable = false;
		handler.postDelayed(runnable, interval);
    }
}
