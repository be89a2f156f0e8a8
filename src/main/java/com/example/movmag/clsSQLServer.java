/*
 * Static JDBC helpers for the SQL Server connection through the jTDS driver, built from
 * globals.connString, idSQL and pwSQL. openConn records the outcome in globals.isServerCollegato
 * and raises MainActivity.updateConnessione so the clock loop repaints the indicator. Errors are
 * logged and returned as null or 0 instead of being thrown, so callers must check results and
 * close the connection with closeConn.
 */
package com.example.movmag;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class clsSQLServer {

	public static Connection openConn() {
		globals glb =globals.getInstance();
    	Connection objConn=null;

		try
        {
        // Loading the driver class registers it with DriverManager; if the class is absent, the
        // method returns null.
        Class.forName("net.sourceforge.jtds.jdbc.Driver");
        }
        	catch(ClassNotFoundException e1) {
        		glb.writeLog("Fatal openConn",e1.toString());
        		//NON E' STATO COLLEGATO
        		glb.isServerCollegato=false;
        		return objConn; //return null
					}
        	String connectionUrl = "jdbc:jtds:sqlserver://"+glb.connString+";";

  
        	try
          		{ 
        	    // Sets the process-wide DriverManager login timeout to 30 seconds.
        	    DriverManager.setLoginTimeout(30);
        	    objConn =DriverManager.getConnection(connectionUrl, glb.idSQL, glb.pwSQL);
				glb.isServerCollegato = true;
				MainActivity.updateConnessione = true;

				//la connessione è riuscita
        		}
      		catch(Exception e1)
      		{
				String msgErr = connectionUrl+System.getProperty("line.separator")+e1.toString();
				glb.writeLog("openConn1", connectionUrl);
				glb.writeLog("openConn1", msgErr);

    			//NON E' STATO COLLEGATO
        		glb.isServerCollegato=false;
				// Also set on failure, so the indicator turns red on the next tick.
				MainActivity.updateConnessione = true;
       		}

        return objConn;

    }

	public static void closeConn(Connection myConn){
		try
        { 
            myConn.close();

      		}
      		catch(SQLException e1)
      		{
				globals glb =globals.getInstance();
        		glb.writeLog("closeConn",e1.toString());
      		}	
   }

	/**
	 * Returns null when the statement or the query fails; on success the statement stays open
	 * behind the result set for the caller to close.
	 */
	public static ResultSet execSelect(Connection objConn, String Cmd){
		ResultSet resultSet = null;
		Statement statement;
		try{
	    	statement = objConn.createStatement();
		} catch (SQLException e) {
			globals.getInstance().writeLog("execSelect",e.toString());

			return resultSet;
		}

		try{
	    	resultSet = statement.executeQuery(Cmd);
		} catch (SQLException e) {
        	globals.getInstance().writeLog("execSelect1",Cmd);
			globals.getInstance().writeLog("execSelect1",e.toString());
			try { statement.close(); } catch (SQLException e1) { }

        }


		return resultSet;

   }

//PER AGGIORNAMENTI TIPO INSERT O UPDATE
	public static int execQuery(Connection objConn, String Cmd){
        // Returns the affected row count; a failure also returns 0, so it cannot be told apart
        // from an update that matched nothing. try-with-resources closes the statement on both
        // paths.
        int iret = 0;
		globals glb =globals.getInstance();

        glb.writeLog("ok execQuery",Cmd);
		try (Statement statement = objConn.createStatement()) {
	    	iret = statement.executeUpdate(Cmd);
	    	
	        return iret;
		} catch (SQLException e) {
        	glb.writeLog("execQuery",Cmd);
       		glb.writeLog("execQuery",e.toString());

			return 0;
        }

   }


	/**
	 * Runs an already prepared CallableStatement and returns null on error.
	 */
	public static ResultSet execStoredProc(Connection objConn, CallableStatement sp){
		ResultSet rs = null;

		try{
			rs = sp.executeQuery();
		} catch (SQLException e) {
			globals.getInstance().writeLog("execStoredProc",e.toString());
        }

  		return rs;
    }

}
