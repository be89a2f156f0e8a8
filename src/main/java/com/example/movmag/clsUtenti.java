/*
 * One login record, matched by MainActivity.check_utente on cod and pw.
 */
package com.example.movmag;

public class clsUtenti {
	
	public clsUtenti(String cod, String pw, String descr){
		this.cod=cod;
		this.pw=pw;
		this.descr=descr;
	}

	public String cod, pw, descr;

	public int printer;
	
}
