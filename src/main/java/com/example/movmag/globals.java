/*
 * Process-wide singleton that carries screen size, font sizes, the loaded user and disposition
 * lists and the current selections, so every screen reads the same state. The add_ helpers build
 * Android views and place them inside a RelativeLayout, with every size given as a percentage of
 * dimX and dimY. Those fields must therefore be set before any helper runs, or every view ends up
 * zero-sized at the origin. The SQL methods fill lstUte and lstDsp through getInstance().
 * check_dsp parses codDsp into dspInizio and validates it against the database, leaving its
 * verdict in dspInizio.msgErr. The remaining helpers handle logging, the local IPv4 address, timer
 * posting, date strings and toasts.
 */
package com.example.movmag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class globals {
    private static globals instance;
    /**
     * Screen width and height in pixels, the base for every percentage in the add_ helpers; they
     * stay 0 until a caller assigns them.
     */
    int dimX,dimY;
    int FONT_VERY_LARGE,FONT_LARGE,FONT_SMALL,FONT_VERYSMALL,FONT_EXTRASMALL;
    Boolean dbValido=false;
    Boolean isServerCollegato=false;
    String DB_PATH;
    String idSQL,pwSQL,connString,formatoData;
    int lingua;
    int nrRecordDaTx=0;
    ArrayList<clsUtenti> lstUte=new ArrayList<>();
    clsUtenti UteSel;
    /**
     * carica_dsp sets this false at the start of a reload and true once the query block finishes
     * without an outer exception, even if reading rows stopped part way.
     */
    Boolean isLstDsp=false;
    clsDsp dspSel;
    /**
     * Single reusable target of check_dsp; each call overwrites its rep, num, prg and msgErr
     * fields rather than creating a new object.
     */
    clsDsp dspInizio=new clsDsp();
    int itemSel,rowId;
    ArrayList<clsDsp> lstDsp=new ArrayList<>();
    /**
     * Raw disposition code read by check_dsp, an optional leading letter followed by a number and
     * an optional "." and sequence number; it must be set before check_dsp is called.
     */
    String itemValue,codDsp;

    /**
     * Synchronized lazy creation, so concurrent first callers still share one object.
     * carica_utenti and carica_dsp write through getInstance() rather than this, so their results
     * always land in the shared instance.
     */
    public static synchronized globals getInstance(){
        if(instance==null){
            instance=new globals();
        }
        return instance;
    }

    /**
     * Writes at error level to Logcat, then hands the combined "function: msg" text to a new
     * AsyncWriteLog task.
     */
    public void writeLog(String function,String msg){
        Log.e(function,msg);
        new AsyncWriteLog().execute(function+": "+msg);
    }

    /**
     * Same layout rules as the other add_ helpers, plus a single-line mode, a length cap of
     * maxChar and a grey or magenta background chosen by isHelp.
     */
    public EditText add_EditText(Context context,RelativeLayout layout,int id,String txt,
                                 int size,int left,int top,int width,int height,Boolean centerX,
                                 Boolean isHelp,Boolean isBold,int maxChar){
        EditText tv=new EditText(context);
        tv.setText(txt);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
        tv.setEnabled(true);
        tv.setSingleLine();
        // The filter is installed after setText, so it limits later edits; an initial txt longer
        // than maxChar is not cut.
        tv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChar)});
        tv.setTextColor(Color.BLACK);
        tv.setBackgroundColor(Color.TRANSPARENT);
        if(isHelp){
            tv.setBackgroundColor(Color.rgb(255,0,255));
        }else{
            tv.setBackgroundColor(Color.rgb(230,230,230));
        }
        if(isBold){
            tv.setTypeface(null, Typeface.BOLD_ITALIC);
        }
        tv.setId(id);
        tv.setTag(id);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // The view must be added first: RelativeLayout then gives it default
        // RelativeLayout.LayoutParams, which the cast below relies on, and getLayoutParams would
        // return null before addView.
        layout.addView(tv);
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)
                tv.getLayoutParams();
        // Percent to pixels, truncated toward zero. With dimX=1080 and left=10 the margin is 108.
        // With dimY=1920 and top=33 the margin is 633.6, stored as 633.
        params.leftMargin=(int)((double)dimX*(double)left/100);
        params.topMargin=(int)((double)dimY*(double)top/100);
        params.width=(int)((double)dimX*(double)width/100);
        params.height=(int)((double)dimY*(double)height/100);
        tv.setLayoutParams(params);
        // CENTER_HORIZONTAL replaces the CENTER_VERTICAL set above, so centred text loses
        // vertical centring.
        if(centerX){
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        return tv;
    }
    /**
     * TextView counterpart of add_EditText. It has no length cap and no single-line mode, and it
     * keeps the default background unless isHelp paints it yellow.
     */
    public TextView add_TextView(Context context, RelativeLayout layout,int id, String txt,
                                 int size, int left, int top, int width, int height, Boolean centerX,
                                 Boolean isHelp, Boolean isBold){
        TextView tv=new TextView(context);
        tv.setText(txt);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
        tv.setTextColor(Color.BLACK);
        if(isHelp){
            tv.setBackgroundColor(Color.YELLOW);
        }
        if(isBold){
            tv.setTypeface(null, Typeface.BOLD_ITALIC);
        }
        tv.setId(id);
        tv.setTag(id);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(tv);
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)
                tv.getLayoutParams();
        params.leftMargin=(int)((double)dimX*(double)left/100);
        params.topMargin=(int)((double)dimY*(double)top/100);
        params.width=(int)((double)dimX*(double)width/100);
        params.height=(int)((double)dimY*(double)height/100);
        tv.setLayoutParams(params);
        if(centerX){
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        return tv;
    }
    /*
    SERVONO I LISTENER
    */
    public Button add_button(Context context,RelativeLayout layout,int id,
                             String txt,int backColor,
                             int size, int left, int top, int width, int height,
                             View.OnClickListener handler,
                             View.OnLongClickListener handlerLong){
        // Places a coloured button like the other helpers. It changes the params object the view
        // already holds instead of calling setLayoutParams. The click handler is always installed,
        // the long-click handler only when it is non-null. Unlike the text helpers it sets no tag,
        // so only the id identifies the button.
        Button btn1=new Button(context);
        btn1.setId(id);
        btn1.setText(txt);
        btn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
        btn1.setTextColor(Color.BLACK);
        btn1.setBackgroundColor(backColor);
        layout.addView(btn1);
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)
                btn1.getLayoutParams();
        params.width=(int)((double)dimX*(double)width/100);
        params.height=(int)((double)dimY*(double)height/100);
        params.leftMargin=(int)((double)dimX*(double)left/100);
        params.topMargin=(int)((double)dimY*(double)top/100);
        btn1.setOnClickListener(handler);
        if(handlerLong!=null) {
            btn1.setOnLongClickListener(handlerLong);
        }
        return btn1;
    }
    public ListView add_ListView(Context context, RelativeLayout layout,int id, String txt,
                                 int backColor, int size, int left, int top, int width, int height){
        ListView tv=new ListView(context);
        tv.setId(id);
        tv.setTag(id);
        // The divider fades from transparent to red and back across the row width, and
        // setDividerHeight gives it a height of 1 pixel.
        int[] colors={Color.TRANSPARENT,Color.RED,Color.TRANSPARENT};
        GradientDrawable gradientDrawable=new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                colors);
        tv.setDivider(gradientDrawable);
        tv.setDividerHeight(1);
        layout.addView(tv);
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)
                tv.getLayoutParams();
        params.leftMargin=(int)((double)dimX*(double)left/100);
        params.topMargin=(int)((double)dimY*(double)top/100);
        params.width=(int)((double)dimX*(double)width/100);
        params.height=(int)((double)dimY*(double)height/100);
        tv.setLayoutParams(params);
        return tv;
    }
    /**
     * Shows the drawable resId at the percentage position, using the same addView-then-params
     * order as the text helpers.
     */
    public ImageView add_ImageView(Context context, RelativeLayout layout,
                                   int id, int tag,
                                   int left, int top, int width, int height, int resId){
        ImageView iv=new ImageView(context);
        iv.setId(id);
        iv.setImageResource(resId);
        layout.addView(iv);
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)
                iv.getLayoutParams();
        params.leftMargin=(int)((double)dimX*(double)left/100);
        params.topMargin=(int)((double)dimY*(double)top/100);
        params.width=(int)((double)dimX*(double)width/100);
        params.height=(int)((double)dimY*(double)height/100);
        iv.setLayoutParams(params);
        return iv;
    }
    /**
     * Plain ListView with the platform's default divider, positioned the same way as the other
     * overload.
     */
    public ListView add_ListView(Context context, RelativeLayout layout,int id,
                                 int size, int left, int top, int width, int height){
        ListView lv=new ListView(context);
        lv.setId(id);
        lv.setTag(id);
        layout.addView(lv);
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)
                lv.getLayoutParams();
        params.leftMargin=(int)((double)dimX*(double)left/100);
        params.topMargin=(int)((double)dimY*(double)top/100);
        params.width=(int)((double)dimX*(double)width/100);
        params.height=(int)((double)dimY*(double)height/100);
        lv.setLayoutParams(params);
        return lv;
    }
    /**
     * Differs from the maxChar overload: there is no length filter, the background stays default
     * unless isHelp, and it uses setLines(1) instead of setSingleLine.
     */
    public EditText add_EditText(Context context,RelativeLayout layout,int id, String txt,
                                 int size, int left, int top, int width, int height, Boolean centerX,
                                 Boolean isHelp, Boolean isBold){
        EditText tv=new EditText(context);
        tv.setText(txt);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
        tv.setTextColor(Color.BLACK);
        if(isHelp){
            tv.setBackgroundColor(Color.rgb(255,0,255));
        }
        if(isBold){
            tv.setTypeface(null, Typeface.BOLD_ITALIC);
        }
        tv.setId(id);
        tv.setTag(id);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setLines(1);
        layout.addView(tv);
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)
                tv.getLayoutParams();
        params.leftMargin=(int)((double)dimX*(double)left/100);
        params.topMargin=(int)((double)dimY*(double)top/100);
        params.width=(int)((double)dimX*(double)width/100);
        params.height=(int)((double)dimY*(double)height/100);
        tv.setLayoutParams(params);
        if(centerX){
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        return tv;
    }

    /**
     * Rebuilds lstUte from Addetti rows with tipo 'T'. It returns true whenever the statement ran,
     * including when execSelect gives null (an empty list) or when a row read fails (a partial
     * list that is logged). It returns false only for an exception outside the row loop, for
     * example while closing the statement.
     */
    public Boolean carica_utenti(Connection conn){
        Boolean b=false;
        globals g=globals.getInstance();
        try{
            g.lstUte.clear();
            String cmd="SELECT addetto,password,descrizione from Addetti WHERE " +
                    "tipo='T'";
            ResultSet rs=clsSQLServer.execSelect(conn, cmd);
            if(rs!=null) {
                try {
                    while(rs.next()) {
                        clsUtenti ute = new clsUtenti(
                                rs.getString("addetto"),
                                rs.getString("password"),
                                rs.getString("descrizione"));
                        g.lstUte.add(ute);
                    }
                } catch (SQLException e) {
                    g.writeLog("carica_utenti",e.toString());
                }
                rs.getStatement().close(); // chiude anche rs
            }
            b=true;
        }catch (Exception e){
            g.writeLog("carica_utenti",e.toString());
        }
        return b;
    }
    /**
     * Reloads lstDsp with entries that are still open (dt_fine null) for this company and machine,
     * oldest dt_inizio first. Each entry is joined to disposizioni for mt_teorici and chili.
     * Return value and partial-list behaviour follow the same rules as carica_utenti.
     */
    public Boolean carica_dsp(Connection conn){
        Boolean b=false;
        globals g=globals.getInstance();
        try {
            g.lstDsp.clear();
            g.isLstDsp=false;
            String cmd="SELECT a.dsp_dit,a.dsp_rep,a.dsp_num,a.dsp_prg,a.dt_inizio," +
                       "b.mt_teorici,b.chili from disp_macchina a INNER JOIN disposizioni b " +
                       "ON a.dsp_dit=b.dsp_dit " +
                       "AND a.dsp_rep=b.dsp_rep " +
                       "AND a.dsp_num=b.dsp_num " +
                       "AND a.dsp_prg=b.dsp_prg "+
                       "WHERE a.dsp_dit = '" + costanti.DITTA+"' " +
                       "AND a.macchina = " + costanti.MACCHINA + " " +
                       "AND a.dt_fine is null "+
                       "ORDER BY a.dt_inizio";
            ResultSet rs = clsSQLServer.execSelect(conn, cmd);
            if(rs!=null) {
                try {
                    while(rs.next()) {
                        clsDsp dsp=new clsDsp();
                        // dt_inizio is read three times, as a string, as a time and as a date, so
                        // clsDsp receives it in every form it needs.
                        dsp.init_dati(rs.getString("dsp_dit"), rs.getString("dsp_rep"),
                                      rs.getString("dsp_num"),rs.getString("dsp_prg"),
                                      rs.getString("dt_inizio"),rs.getFloat("mt_teorici"),
                                      rs.getFloat("chili"),rs.getTime("dt_inizio"),
                                      rs.getDate("dt_inizio"));
                        g.lstDsp.add(dsp);
                    }
                } catch (SQLException e) {
                    g.writeLog("carica_dsp",e.toString());
                }
                rs.getStatement().close(); // chiude anche rs
            }
            g.isLstDsp=true;
            b=true;
        } catch (Exception ex) {
            g.writeLog("carica_dsp",ex.toString());
        }
        return b;
    }

    public void check_dsp(Connection conn) {
        try {
            // An empty codDsp throws here, and a null one fails on this line too. Both reach the
            // outer catch, which records the exception text in msgErr.
            char c=codDsp.charAt(0);
            dspInizio.rep="";
            String codDspV=codDsp;
            // Parsing example: "A1234.2" gives rep "A", num "1234" and prg "2". "1234" gives rep
            // "", num "1234" and the default prg "1".
            if(Character.isLetter(c)){
                dspInizio.rep=codDspV.substring(0,1);
                codDspV=codDspV.substring(1);
            }
            int index=codDspV.indexOf(".");
            if(index==-1){
                dspInizio.num=codDspV;
                dspInizio.prg="1";
            }else{
                dspInizio.num=codDspV.substring(0,index);
                dspInizio.prg=codDspV.substring(index+1);
            }
            String myMsg="Disp. "+dspInizio.rep+dspInizio.num+" ("+codDsp+") ";
            // Preset to "not found", so a query that returns no usable row leaves this message in
            // place.
            dspInizio.msgErr=myMsg+"non trovata";
            // numero e progressivo entrano nella query senza apici: solo cifre
            if(!dspInizio.num.matches("\\d+") || !dspInizio.prg.matches("\\d+")){
                throw new NumberFormatException(codDsp);
            }
            String cmd = "SELECT a.dsp_rep,a.lavorazione,a.progressivo,a.saldata," +
                         "b.dt_fine,c.gruppo,d.dt_fine as fineLav " +
                         "FROM disp_lavorazioni a " +
                         "INNER JOIN dbo.disposizioni b ON " +
                         "a.dsp_dit=b.dsp_dit and " +
                         "a.dsp_rep=b.dsp_rep and " +
                         "a.dsp_num=b.dsp_num and " +
                         "a.dsp_prg=b.dsp_prg " +
                         "LEFT JOIN gruppi_lavorazioni c ON " +
                         "a.dsp_dit=c.ditta and "+
                         "a.lavorazione=c.lavorazione " +
                         "LEFT JOIN disp_macchina d ON " +
                         "a.progressivo=d.progressivo and " +
                         "a.lavorazione=d.lavorazione and " +
                         "d.flg_rilav='N' and " +
                         "a.dsp_dit=d.dsp_dit and "+
                         "a.dsp_rep=d.dsp_rep and "+
                         "a.dsp_num=d.dsp_num and "+
                         "a.dsp_prg=d.dsp_prg " +
                         "WHERE a.dsp_dit='" + costanti.DITTA + "' " +
                         "and a.dsp_num=" + dspInizio.num + " " +
                         "and a.dsp_prg=" + dspInizio.prg;
            // The department filter applies only when a letter was given. Otherwise rows from any
            // department match, and rep is taken from the matched row below, which then scopes
            // cmd1.
            if(!dspInizio.rep.equals("")){
                cmd+=" and a.dsp_rep='"+dspInizio.rep+"'";
            }
            cmd+=" ORDER BY a.dsp_rep,a.progressivo";
            ResultSet rs = clsSQLServer.execSelect(conn, cmd);
            if (rs != null) {
                try {
                    Boolean found=false;
                    // Rows come sorted by department and step. Before any match, rows whose gruppo
                    // differs from GRUPPO are skipped; a null gruppo from the LEFT JOIN never
                    // equals it. The first matching row becomes the step to start, and the
                    // following row is stored as the next step before the loop stops. If the match
                    // is the last row, the next step stays "0"/"0".
                    while (rs.next()) {
                        // This check runs before the found check, so a closed disposition on any
                        // row read, including the one just after the match, replaces an earlier
                        // empty msgErr with "saldata".
                        if(rs.getDate("dt_fine")!=null){
                            dspInizio.msgErr=myMsg+"saldata";
                            break;
                        }
                        if(found){
                            dspInizio.codLavDopo=rs.getString("lavorazione");
                            dspInizio.prgLavDopo=rs.getString("progressivo");
                            break;
                        }
                        if(!costanti.GRUPPO.equals(rs.getString("gruppo"))){
                            continue;
                        }
                        // A null saldata throws NullPointerException here, which is handled by the
                        // outer catch rather than the SQLException one.
                        if(rs.getString("saldata").equals("1")){
                            dspInizio.msgErr=myMsg+"lav. saldata";
                            break;
                        }
                        found=true;
                        dspInizio.rep=rs.getString("dsp_rep");
                        dspInizio.codLav=rs.getString("lavorazione");
                        dspInizio.prgLav=rs.getString("progressivo");
                        dspInizio.codLavDopo="0";
                        dspInizio.prgLavDopo="0";
                        dspInizio.msgErr="";
                        String cmd1="SELECT dt_inizio FROM disp_macchina " +
                                    "WHERE macchina="+costanti.MACCHINA+" "+
                                    "AND dt_fine is null "+
                                    "and dsp_dit='"+costanti.DITTA+"' "+
                                    "and dsp_rep='"+dspInizio.rep+"' "+
                                    "AND dsp_num="+dspInizio.num+" "+
                                    "and dsp_prg="+dspInizio.prg;
                        ResultSet rs1=clsSQLServer.execSelect(conn,cmd1);
                        if(rs1!=null){
                            try{
                                // Finding an open machine entry for this disposition only sets
                                // msgErr. The loop still goes on to read the next step before
                                // stopping.
                                if(rs1.next()) {
                                    dspInizio.msgErr = myMsg + "lav. aperta alla macchina";
                                }
                            }catch (SQLException e){
                                dspInizio.msgErr="Disp. "+codDsp+": "+e.toString();
                            }
                            rs1.getStatement().close(); // chiude anche rs1
                        }
                    }
                } catch (SQLException e) {
                    dspInizio.msgErr=myMsg+e.toString();
                }
                rs.getStatement().close(); // chiude anche rs
            } else {
                dspInizio.msgErr=myMsg+"errore query";
            }
        } catch (Exception ex) {
            dspInizio.msgErr="Disp. "+codDsp+": "+ex.toString();
        }
        // An empty msgErr means a startable step was found, so only failures are logged.
        if(!dspInizio.msgErr.equals("")){
            writeLog("check_dsp",dspInizio.msgErr);
        }
        // Runs on every path, because every exception is caught above.
        dspInizio.isAttesa=false;
    }
    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. It returns ""
     * when there is none, or when enumeration throws, which includes a null interface list passed
     * to Collections.list.
     */
    public String get_ip(){
        try{
            List<NetworkInterface> nilist= Collections.list((NetworkInterface.getNetworkInterfaces()));
            if(nilist.size()>0){
                for(NetworkInterface ni:nilist){
                    List<InetAddress> ialist=Collections.list(ni.getInetAddresses());
                    if(ialist.size()>0){
                        for(InetAddress address:ialist){
                            if(!address.isLoopbackAddress()){
                                String ipv4=address.getHostAddress();
                                if(InetAddressUtils.isIPv4Address(ipv4)){
                                    return ipv4;
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){
            globals.getInstance().writeLog("Fatal ActivityMain get_ip",ex.toString());
        }
        return "";
    }
    /**
     * postDelayed returns false when the handler's looper is exiting. The loop retries straight
     * away, with no pause, up to 10 times. It returns true on the first accepted post; interval is
     * in milliseconds.
     */
    public Boolean arma_timer(Handler handler, Runnable runnable, int interval){
        Boolean b=false;
        for(int i=0;i<10;i++){
            if(handler.postDelayed(runnable, interval)){
                b=true;
                break;
            }
        }
        if(!b){
            writeLog("arma_timer","Non riuscito dopo 10 tentativi");
        }
        return b;
    }

    /**
     * Concatenates a 6-character "yyMMdd" date and a 6-character "kkmmss" time as requested. Both
     * give 12 characters, one gives 6, and neither gives "".
     */
    public String get_datetime(long tick,Boolean isDate,Boolean isTime){
        String ret="";
        if(isDate){
            ret=DateFormat.format("yyMMdd",tick).toString();
        }
        if(isTime){
            ret+=DateFormat.format("kkmmss",tick).toString();
        }
        return ret;
    }
    /**
     * Expects digits laid out as yyMMdd followed by an optional hhmmss. An 11-character input is
     * taken to have lost its leading zero and gets one back. The result is wrapped in single
     * quotes as 'MM/dd/20yy' or 'dd/MM/20yy', chosen by formatoData, plus " hh:mm:ss" when
     * isDateTime. formatoData must be set first; if it is null, or the input is too short for the
     * date-only branch, the exception is logged and "" is returned.
     */
    public String format_data_ora(String dataora,Boolean separatori,Boolean isDateTime){
        String retValue="";
        try {
            if(dataora.length()<11 && isDateTime){
                retValue="";
            }else{
                if (dataora.length() == 11) {
                    dataora = "0" + dataora;
                }
                StringBuilder dating=new StringBuilder();
                dating.append("'");
                if(formatoData.equals("MMDD")) {
                    dating.append(dataora.substring(2, 4));
                    dating.append("/");
                    dating.append(dataora.substring(4, 6));
                }else{
                    dating.append(dataora.substring(4, 6));
                    dating.append("/");
                    dating.append(dataora.substring(2, 4));
                }
                dating.append("/20");
                dating.append(dataora.substring(0,2));
                if(isDateTime){
                    dating.append(" ");
                    dating.append(dataora.substring(6, 8));
                    dating.append(":");
                    dating.append(dataora.substring(8, 10));
                    dating.append(":");
                    // substring(10) takes everything from the eleventh character onward, so any
                    // characters beyond 12 are appended after the seconds.
                    dating.append(dataora.substring(10));
                }
                dating.append("'");
                retValue=dating.toString();
            }
        }catch (Exception ex){
            writeLog("Fatal format_data_ora "+dataora,ex.toString());
        }
        return retValue;

    }
    /**
     * Shows a long-duration toast with the whole text drawn at twice the normal size.
     */
    public void myToast(Context context, String text) {

        SpannableStringBuilder biggerText = new SpannableStringBuilder(text);
        biggerText.setSpan(new RelativeSizeSpan(2.00f), 0, text.length(), 0);
            Toast.makeText(context, biggerText, Toast.LENGTH_LONG).show();

    }

}
