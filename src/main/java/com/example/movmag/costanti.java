/*
 * Compile-time settings shared across the package: a log file name, short string codes, integer
 * codes for buttons and barcode length, two colours, and a group of site settings that the
 * Emulator flag switches between a test set and a production set.
 */
package com.example.movmag;

import android.graphics.Color;

public class costanti {
    static final String SERVER_ID_PW = "YOUR_SQL_CREDENTIAL";
    static final String LOG_NAME = "MovMag.log";
    static final String QUERY="0";
    static final String LOAD_ADD="1";
    static final String LOAD_DSP="2";
    static final String CHECK_DSP="3";

    static final int BARCODE_LEN=9;
    static final int BTN_USCITA =1;
    static final int BTN_CONFERMA =2;
    static final int BTN_INIZ_LAV=10;
    static final int BTN_FINE_LAV=11;
    static final int BTN_LOG =12;

    static final int COLOR_ATTESA = Color.YELLOW;
    static final int COLOR_USCITA = Color.rgb(255,179,171);

    //Emulator seleziona la configurazione di prova al posto di quella di produzione
    static final Boolean Emulator=false;
    /**
     * Each ternary here picks the first value when Emulator is true and the second otherwise, so
     * the seven settings below always change together. MACCHINA is pasted into SQL without quotes
     * in globals, so it must stay purely numeric, while DITTA is quoted there.
     */
    static final String DITTA=(Emulator?"101":"002");
    static final String GRUPPO=(Emulator?"0030":"5003");
    static final String MACCHINA=(Emulator?"30":"2901");
    static final String SERVER_ADDRESS=(Emulator?"192.168.100.171":"10.10.7.55:1433");
    static final String SERVER_INSTANCE=(Emulator?"":"SQLEXPRESS");
    static final String NOME_DB=(Emulator?"DemoDb":"Rdtserver");
    static final String FORMATO_DATA=(Emulator?"MMDD":"DDMM");
}
