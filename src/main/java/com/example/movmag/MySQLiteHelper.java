package com.example.movmag;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;

public class MySQLiteHelper extends SQLiteOpenHelper{

	public static final int DB_VERSION = 1, DB_SUBVERSION = 3; 
	public static final String DB_DATE = "16/03/2022";//GG/MM/AAAA
	
	public static String DB_NAME = "MovMag.sqlite";
	boolean dbExist = true;
	public static SQLiteDatabase myDataBase;

	/**
	 * Constructor
	 * @param context
	 */
	public MySQLiteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}	

	/**
	 * Called when the database is created for the FIRST time.
	 * If a database already exists on disk with the same DATABASE_NAME, this method will NOT be called.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Do nothing at the moment
	  }
	  
	  /**
	    * 	Creates the local database with the dati_server table if it doesn't exist yet.
	    * */
	   public void createDatabase() throws IOException{
		globals glb = globals.getInstance();

	 	try {

			dbExist = checkDataBase();
 
	 		if(!dbExist){
				globals.getInstance().writeLog("Database", "creo "+globals.getInstance().DB_PATH+DB_NAME);
  	 			//se non esiste lo crea
	 			myDataBase = SQLiteDatabase.openDatabase(globals.getInstance().DB_PATH+DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);

	 			Boolean myRet = eseguiSQL("CREATE TABLE dati_server (macchina TEXT DEFAULT '"+costanti.MACCHINA+"',data TEXT,cmd INT,msg TEXT, PRIMARY KEY(data,cmd))");

			    if (!myRet){
		            //chiude e cancella l'intero database
			    	
		    	 	myDataBase.close();
		    	 	File file = new File( globals.getInstance().DB_PATH+DB_NAME);
		    	    file.delete();

			    	return ;
	 			} 
	 		}
	 		
		     boolean exists = checkDataBase();
		     if (!exists) {
				this.getReadableDatabase();
				close();
		     }

	 	} catch (SQLiteException e) {
				glb.writeLog("createDatabase",e.getMessage());
	 	}
	   }

	   	/**
	   	 * Check if the database file already exists.
	   	 * @return true if it exists, false if it doesn't
	   	 */
	   	private boolean checkDataBase(){
	   		boolean checkDB = false;
	   		 globals glb = globals.getInstance();
	   	 	try{
			    String myPath = glb.DB_PATH + DB_NAME;
			    File dbfile = new File(myPath);
			    checkDB = dbfile.exists();
	   	 	
	   	 	}catch(SQLiteException e){
	   	 	}
	     	return checkDB;
	   	}
	 
		/**
		 * Open the database
 		 * @throws SQLException if the database cannot be opened
		 */
		public void openDatabase() throws SQLException{

			myDataBase = SQLiteDatabase.openDatabase(globals.getInstance().DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		     carica_nr_record_per_Server();					
		}
	 
		/**
		  * Close the database
		  */
		public synchronized void closeDataBase() throws SQLException{
	 		
			if(myDataBase != null)
				myDataBase.close();
	 		
		       super.close();
	 		
		}

		public static Boolean eseguiSQL(String cmd){
	   	 	Boolean myRet=true;
			globals glb = globals.getInstance();

		   	 try{
	    		myDataBase.execSQL(cmd);
	    	} catch (Exception ex) {
            	glb.writeLog("eseguiSQL",cmd);
				glb.writeLog("eseguiSQL",ex.toString());
        		myRet=false;
			}

		    return myRet;

	 	}
	   	
		public SQLiteDatabase get_database() {
	    	// Return a Database to be used.
	        return myDataBase;
		}
	   	
	   	
		   public static void carica_nr_record_per_Server(){
			   
			    Cursor Cursor1=null;
    	   		globals glb = globals.getInstance();
    	   		
	    	   	 try{
	    	   		 // conta i record in attesa di invio al server
				    Cursor1 = myDataBase.rawQuery("SELECT * from dati_server order by data", null);
				    glb.nrRecordDaTx = Cursor1.getCount();
				    if (glb.nrRecordDaTx > 0)
				    	glb.writeLog("carica_nr_record_per_Server",String.valueOf(glb.nrRecordDaTx));
				    if (Cursor1 != null && !Cursor1.isClosed()) {
				    	Cursor1.close();
				    }
	    	   	 } catch (Exception ex) {
					glb.writeLog("carica_nr_record_per_Server",ex.toString());
	    	  	 }

		   }
		   
		   public static void crea_record_per_Server(String cmd, String msg){

    	   		globals glb = globals.getInstance();
				glb.writeLog("crea_record",msg);
			    String newMsg = msg.replaceAll("'","''");
				glb.writeLog("dati_server", newMsg);
				
			    if (eseguiSQL("Insert into dati_server "+"(data,cmd,msg)"+" VALUES"+" ("+
	    					  "'"+glb.get_datetime(System.currentTimeMillis(), true, true)+"',"+cmd+",'"+newMsg+"')")){
			    	glb.nrRecordDaTx ++;

			    }else{
			    	glb.writeLog("Errore crea_record_per_Server",newMsg);

			    }

		   }
	    	    
}
