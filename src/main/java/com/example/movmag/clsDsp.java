/*
 * Holds one machine work entry and writes its start and end to the server tables disp_macchina and
 * macchine. Values come through init_dati or the public fields codLav, prgLav, prgLavDopo and
 * codLavDopo. inizio() stamps the start, and fine() closes the row found by machine and dt_inizio,
 * so inizio must hold the same start string in both calls. Each statement is handed to
 * AsyncExecQuery, so a true result only means the commands were queued without an exception.
 */
package com.example.movmag;

import java.sql.Date;
import java.sql.Time;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class clsDsp {

	public String rep, num, prg, prgLavDopo, codLavDopo, inizio, myInizio, msgErr;
	Boolean isAttesa;
    /**
     * Rebuilds inizio from dataInizio and oraInizio as yyMMdd plus HHmmss, a twelve-digit string
     * that replaces the inizio argument. It then derives msInizio as epoch milliseconds in the
     * default time zone, and myInizio as dd/MM - HH:mm for display.
     */
    public void init_dati(String dit, String rep, String num, String prg, String inizio, float mt, float kg, Time oraInizio, Date dataInizio) {
    	this.rep=rep;
        this.num = num;
        this.prg = prg;
        this.inizio = inizio;

        this.mt = mt;
        this.kg = kg;
        
        SimpleDateFormat dt = new SimpleDateFormat("yyMMdd");
        SimpleDateFormat dt1 = new SimpleDateFormat("HHmmss");
		//l'inizio viene ricalcolato da data e ora passate
		this.inizio=dt.format(dataInizio)+ dt1.format(oraInizio);
        msInizio = new SimpleDateFormat("yyMMddHHmmss").parse(this.inizio, new ParsePosition(0)).getTime();
        SimpleDateFormat sdf1 = new SimpleDateFormat();
        sdf1.applyPattern("dd/MM");
        myInizio = sdf1.format(dataInizio);
        sdf1.applyPattern("HH:mm");
 		myInizio+=" - "+sdf1.format(oraInizio);
    }

	public Boolean inizio() {
		try {

			globals g =globals.getInstance();
		    String cmd;

		    // The start time is taken from the clock now, replacing any value set by init_dati,
		    // and is kept in milliseconds for the duration computed in fine.
		    msInizio=System.currentTimeMillis();
			inizio = g.get_datetime(msInizio, true, true);

			//INSERISCE RECORD SU disp_macchina
			cmd ="insert into disp_macchina (flg_gest,reparto,dsp_dit,dsp_rep,dsp_num,dsp_prg,progressivo,lavorazione,progress_dopo,lavoraz_dopo,lav_fatte,carrello,macchina,addetto,dt_inizio,flg_rilav)"+
					" VALUES "+ 
					"('0','F',"+
					"'"+costanti.DITTA+"',"+
					"'"+rep+"',"+
					num+","+
					prg+","+
					prgLav+","+
					codLav+","+
					prgLavDopo+","+
					codLavDopo+","+
					"'',"+//lav_fatte
					"0,"+//carrello
					costanti.MACCHINA+","+
					"'"+g.UteSel.cod+"',"+
					g.format_data_ora(inizio, true, true)+","+
					"'N')";//flg_rilav
		    new AsyncExecQuery().execute(new String[] { costanti.QUERY, cmd });

			//query di aggiornamento del tempo inizio della causale sulla macchina
			cmd = "update macchine set cau_id=-1,mac_cau_inizio = "+g.format_data_ora(inizio, true, true)+" where macchina = "+costanti.MACCHINA;
			// Sets the machine's cau_id to -1 with this start time; fine() later sets it to 0.
			new AsyncExecQuery().execute(new String[] { costanti.QUERY, cmd });

		} catch (Exception ex) {
			globals.getInstance().writeLog("Fatal inizio dati_dsp_fin",ex.toString());
			return false;
		}
		return true;
	}

	public Boolean fine() {
		try {
			globals g =globals.getInstance();
		    String cmd;

		    long dataFine=System.currentTimeMillis();
			String sDataFine = g.get_datetime(dataFine, true, true);
		    // Elapsed whole seconds, truncated: a start at 10:00:00.900 and an end at 10:05:30.100
		    // give 329, stored as both tempo_oss and tempo_produz.
		    long tempo = (dataFine-msInizio)/1000;
		    
		    cmd="update disp_macchina set dt_fine = "+g.format_data_ora(sDataFine, true, true)+
	          ",tempo_oss = "+String.valueOf(tempo)+
	          ",tempo_produz = "+String.valueOf(tempo)+
					",metri = "+String.valueOf(mt).replace(",", ".") +
					",chili = "+String.valueOf(kg).replace(",", ".") +

		          " where macchina = "+costanti.MACCHINA+" and "+
		          "dt_inizio = "+g.format_data_ora(inizio, true, true);
		    
		    new AsyncExecQuery().execute(new String[] { costanti.QUERY, cmd });

		    // The machine's cau_id is reset to 0 only when lstDsp holds a single entry, so closing
		    // one of several entries leaves the machine row unchanged.
		    if (globals.getInstance().lstDsp.size() == 1){
		    	//passa alla fase successiva solo quando chiude l'ultima lavorazione
		    	cmd="update macchine set cau_id=0,mac_cau_inizio = "+g.format_data_ora(sDataFine, true, true)+" where macchina = "+costanti.MACCHINA;
			    new AsyncExecQuery().execute(new String[] { costanti.QUERY, cmd });

			}
			
		} catch (Exception ex) {
			globals.getInstance().writeLog("Fatal fine dati_dsp_fin",ex.toString());
			return false;
		}
		return true;

	}



	public String codLav;

	public String prgLav;

	public float mt;

	public float kg;

	public long msInizio;
}
