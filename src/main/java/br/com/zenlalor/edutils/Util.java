/*
 * Static helpers for an Android app: an MD5 hex digest, HTTP GET and POST calls through the Apache
 * client that return either the first body line or one response header, checks for connectivity,
 * debug builds and device kind, file and stream copying, font changes on tagged views, number,
 * currency and date formatting, age and day counts, and hiding the keyboard. The methods share no
 * state; each call builds its own client, formatter or calendar. Many report what they did through
 * Log, passing the Context they receive. The HTTP methods do their network I/O on the calling
 * thread and block until it ends.
 */
package br.com.zenlalor.edutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Util {

    /**
     * Hashes s with MD5 and returns the 16-byte digest as 32 lowercase hex characters; if the MD5
     * algorithm is unavailable the stack trace is printed and the empty string is returned.
     */
    public final static String md5(final String s)
    {
    
    try
    {
    // Create MD5 Hash
    MessageDigest m = MessageDigest.getInstance("MD5");
    // The string is turned into bytes with the platform default charset, so non-ASCII text can
    // hash differently where that charset differs.
    m.update(s.getBytes());
    byte messageDigest[] = m.digest();
    
    // Create Hex String
    StringBuffer hexString = new StringBuffer();
    for(int i = 0;i < messageDigest.length;i++)
    {
    // Masking with 0xFF turns the signed byte into 0..255, so a byte of -1 gives "ff" rather than
    // "ffffffff"; the loop below pads values under 16, so 0x0a becomes "0a" and every byte takes
    // exactly two characters.
    String h = Integer.toHexString(0xFF & messageDigest[i]);
    while(h.length() < 2)
    h = "0" + h;
    hexString.append(h);
    }
    return hexString.toString();
    
    }
    catch(NoSuchAlgorithmException e)
    {
    e.printStackTrace();
    }
    return "";
    }

	
    /**
     * Sends a GET to url and, on any 2xx status, returns the first line of the body read as UTF-8;
     * any other status is logged and null is returned. A new client is built and shut down on
     * every call, with a 60 s connect timeout and a 120 s wait for data.
     */
    public static String carregaurl(Context context, String url) throws IOException,
    ClientProtocolException, UnsupportedEncodingException {
    DefaultHttpClient client = new DefaultHttpClient();
    HttpGet method = new HttpGet(url);
    HttpParams httpParameters = new BasicHttpParams();
    // Set the timeout in milliseconds until a connection is established.
    int timeoutConnection = 60000;
    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    // Set the default socket timeout (SO_TIMEOUT)
    // in milliseconds which is the timeout for waiting for data.
    int timeoutSocket = 120000;
    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    client.setParams(httpParameters);
    HttpResponse res = client.execute(method);
    String strjson = null;
    int StatusCode = res.getStatusLine().getStatusCode();

    if (StatusCode >= 200 && StatusCode <= 299) {
    BufferedReader reader = new BufferedReader(new InputStreamReader(res.getEntity()
    .getContent(), "UTF-8"));
    // Only one line is read: a body spread over several lines is cut after the first, and an empty
    // body gives null.
    strjson = reader.readLine();
    reader.close();
    } else {
    Log.e(context, "Httpclient", "StatusCode = " + String.valueOf(StatusCode));
    }
    // Shutting down the connection manager releases this per-call client; it is reached only when
    // execute and the read did not throw.
    client.getConnectionManager().shutdown();
    return strjson;
    }
    

	/**
	 * Same GET and timeouts as the one-argument form, but on a 2xx status returns the value of the
	 * first response header named headerresponse instead of the body.
	 */
	public static String carregaurl(Context context,String url, String headerresponse) throws IOException,
            ClientProtocolException, UnsupportedEncodingException {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet method = new HttpGet(url);
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 60000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 120000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        client.setParams(httpParameters);
        HttpResponse res = client.execute(method);
		String strjson = null;
        int StatusCode = res.getStatusLine().getStatusCode();

        if (StatusCode >= 200 && StatusCode <= 299) {
            // getFirstHeader returns null when the response has no such header, so a missing
            // header throws NullPointerException here rather than giving null.
            strjson = res.getFirstHeader(headerresponse).getValue();
        } else {
            Log.e(context, "Httpclient", "StatusCode = " + String.valueOf(StatusCode));
        }
        client.getConnectionManager().shutdown();
        return strjson;
	}

	/**
	 * POSTs parametros as a URL-encoded form to url and, on a 2xx status, returns the first header
	 * named headerresponse; other statuses are logged and give null.
	 */
	public static String carregaurl(Context context,String url, HashMap<String, String> parametros, String headerresponse) throws IOException,
            ClientProtocolException, UnsupportedEncodingException {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost method = new HttpPost(url);
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 60000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 120000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        client.setParams(httpParameters);

        // Add your data
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // Each map entry becomes one form field in the map's iteration order, which a HashMap does
        // not fix; an empty map sends an empty form body.
        for (Iterator<Map.Entry<String, String>> it = parametros.entrySet()
                .iterator(); it.hasNext();) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();

            nameValuePairs.add(new BasicNameValuePair(key, value));
        }

        // UrlEncodedFormEntity without a charset encodes the pairs as ISO-8859-1 form data, so a
        // single field b with value "x y" is sent as b=x+y.
        method.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        HttpResponse res = client.execute(method);
        String strjson = null;
        int StatusCode = res.getStatusLine().getStatusCode();

        if (StatusCode >= 200 && StatusCode <= 299) {
            strjson = res.getFirstHeader(headerresponse).getValue();
        } else {
            Log.e(context, "Httpclient", "StatusCode = " + String.valueOf(StatusCode));
        }
        client.getConnectionManager().shutdown();
        return strjson;
	}

	
    /**
     * POSTs parametros as a form like the header variant, but returns the first UTF-8 line of a
     * 2xx body as the GET form does.
     */
    public static String carregaurl(Context context, String url,
            HashMap<String, String> parametros) throws IOException,
            ClientProtocolException, UnsupportedEncodingException {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost method = new HttpPost(url);
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 60000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 120000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        client.setParams(httpParameters);

        // Add your data
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        for (Iterator<Map.Entry<String, String>> it = parametros.entrySet()
                .iterator(); it.hasNext();) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();

            nameValuePairs.add(new BasicNameValuePair(key, value));
        }

        method.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        HttpResponse res = client.execute(method);
        String strjson = null;
        int StatusCode = res.getStatusLine().getStatusCode();

        if (StatusCode >= 200 && StatusCode <= 299) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(res
                    .getEntity().getContent(), "UTF-8"));
            strjson = reader.readLine();
            reader.close();
        } else {
            Log.e(context, "Httpclient", "StatusCode = " + String.valueOf(StatusCode));
        }
        client.getConnectionManager().shutdown();
        return strjson;
    }

	
    /**
     * Reports whether the active network is connected or connecting, logging its kind under TAG;
     * any exception is caught and reported as false.
     */
    public static boolean Conectado(Context context, String TAG) {
    boolean connected = true;
    // verifica se existe conexão com a internet
    try {

    ConnectivityManager cm = (ConnectivityManager) context
    .getSystemService(Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null when there is no active network; the call on it then
    // throws and the catch below turns that into false.
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    connected = activeNetwork.isConnectedOrConnecting();
    if (connected) {

    boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    // Only Wi-Fi and mobile are named in the log; other network types still count as connected and
    // show as "?".
    boolean isMobileInternet = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;

    Log.d(context, TAG,
                        "Conectado a Internet " + (isWiFi ? "WIFI" : isMobileInternet ? "3G" : "?"));
    } else {
    Log.e(context, TAG, "Nao possui conexao com a internet");
    }

    } catch (Exception e1) {
    connected = false;
    Log.e(context, TAG, "erro ao checar conexao...");
    try {
    // The inner catch keeps a failure while logging the message from escaping, so the method still
    // returns false.
    if (e1 != null)
    Log.e(context, TAG, e1.getMessage());
    } catch (Exception e) {
    }
    }
    return connected;
    }
		
	
	/**
	 * Returns true when the app's ApplicationInfo carries FLAG_DEBUGGABLE, which is set for
	 * debuggable builds; a failed lookup is swallowed and gives false.
	 */
	public static boolean isDebugMode(final Context context){
    boolean debuggable = false;
    try {
    PackageManager manager = context.getPackageManager();
    ApplicationInfo appInfo = manager.getApplicationInfo(context.getPackageName(), 0);
    if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                debuggable = true;
	        }
	} catch (Exception e) {
	
	}
	return debuggable;
		}

/**
 * Copies srFile over dtFile byte for byte, creating or truncating the destination, and returns
 * true on success; a file that cannot be opened, or any read or write error, is logged and gives
 * false.
 */
public static boolean copyfile(Context context, String srFile, String dtFile){
    InputStream in = null;
    OutputStream out = null;
    try{
        Log.d(context, "Copy File","Copiando arquivo...");
        Log.d(context, "Copy File", "De " + srFile + "...");
        Log.d(context, "Copy File", "Para " + dtFile + "...");
        
        File f1 = new File(srFile);
        File f2 = new File(dtFile);
        in = new FileInputStream(f1);

        //For Overwrite the file.
        out = new FileOutputStream(f2);

        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of file, which ends the loop; 1024-byte chunks keep memory use
        // fixed for any file size.
        while ((len = in.read(buf)) > 0){
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
        
        Log.d(context, "Copy File","Arquivo copiado");
        return true;
    }
    catch(FileNotFoundException ex){
        Log.d(context, "Copy File",ex.getMessage() + " in the specified directory.");
        return false;
    }
    catch(IOException e){
        Log.d(context, "Copy File",e.getMessage());
        return false;
    }
    finally{
        // Closes what was opened when the copy fails part way; a second close is harmless.
        try{
            if (in != null) in.close();
            if (out != null) out.close();
        }
        catch(IOException e){
        }
    }
}

/**
 * Walks the view tree under root depth first and gives typeface tf to every leaf view whose tag's
 * string form equals TAG; a null root does nothing.
 */
public static void changefont(ViewGroup root, Typeface tf, String TAG) {
	    if (root != null){
	        for(int i = 0; i < root.getChildCount(); i++) {
	            // Any non-group view carrying TAG must be a TextView, or the cast below throws
	            // ClassCastException.
	            View v = root.getChildAt(i);
	            if(v instanceof ViewGroup) {
	                // Groups are only recursed into, never matched, so a tagged layout itself
	                // keeps its font.
	                changefont((ViewGroup)v, tf, TAG);
	            }else if (v.getTag() != null && v.getTag().toString().equals(TAG)) {
	                //change font
	                ((TextView)v).setTypeface(tf);
	            }
	        }
	    }
	}

/**
 * Copia de um stream para o outro
 * 
 * @param is
 * @param os
 */
@SuppressWarnings("unused")
public static void CopyStream(InputStream is, OutputStream os) throws IOException {
    // Neither stream is closed here; the caller owns both. An I/O error ends the copy and is
    // passed on to the caller, so a partly written output is not taken for a whole one.
    try {
        byte[] bytes = new byte[1024];
        while (true) {
            // A read may return fewer bytes than asked, so only count bytes are written; -1 marks
            // the end of the input.
            int count = is.read(bytes, 0, bytes.length);
            if (count == -1) {
                break;
            }
            os.write(bytes, 0, count);
        }
    } catch (IOException ex) {
        throw ex;
    }
}

/**
 * True on API level 11 (Honeycomb) or later; the result is also logged.
 */
public static boolean isHoneycomb(Context context) {
    boolean retorno = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    Log.d(context, "isHoneycomb", String.valueOf(retorno));
    return retorno;
}

public static boolean isTablet(Context context) {
    // LARGE and the larger XLARGE both count as tablet.
    boolean retorno = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    Log.d(context, "isTablet", String.valueOf(retorno));
    return retorno;
}

public static boolean isHoneycombTablet(Context context) {
    // && stops at a false isHoneycomb, so isTablet then neither runs nor logs.
    boolean retorno = isHoneycomb(context) && isTablet(context);
    Log.d(context, "isHoneycombTablet", String.valueOf(retorno));
    return retorno;
}

/**
 * Formats Value as currency in the device's default locale, e.g. 1234.5 gives "$1,234.50" under US
 * English.
 */
public static String CurrToString (Double Value){
    NumberFormat curFormatter = NumberFormat.getCurrencyInstance(Locale.getDefault()); 
    return curFormatter.format(Value);
}

public static String DoubleToString (Double Value){
NumberFormat nf = NumberFormat.getInstance(Locale.GERMANY);
// Exactly two decimals are kept, rounded with the half-even mode that DecimalFormat uses by
// default.
nf.setMinimumFractionDigits(2);
nf.setMaximumFractionDigits(2);
nf.setGroupingUsed(true);
// With two decimals always printed the separator shows anyway; this setting only matters if the
// digit counts change.
if( nf instanceof DecimalFormat ){
((DecimalFormat)nf).setDecimalSeparatorAlwaysShown(true);
}

// Formats in a locale that groups with "." and separates decimals with ",", whatever the device's
// locale. For example, 1234.5 formats as "1.234,50", loses its dots to become "1234,50", then ends
// as "1234.50".
return nf.format(Value).replace(".", "").replace(",", ".");
}

/**
 * Rounds to a whole number in the default locale, half-even, with that locale's grouping: under US
 * English 1234.6 gives "1,235" and 2.5 gives "2".
 */
public static String DoubleToIntToString (Double Value){
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMinimumFractionDigits(0);
    nf.setMaximumFractionDigits(0);

    return nf.format(Value);
    }

/**
 * Keeps at least one and at most digits decimals in the default locale: under US English 3 with
 * digits 2 gives "3.0" and 3.14159 gives "3.14". A digits below 1 also lowers the minimum, so 0
 * prints no decimals.
 */
public static String DoubleToString (Double Value, int digits){
NumberFormat nf = NumberFormat.getInstance();
nf.setMinimumFractionDigits(1);
nf.setMaximumFractionDigits(digits);

return nf.format(Value);
}

/**
 * Scales by 10^digits, rounds with Math.round and returns Java's own double text, which always
 * uses a dot: 3.14159 with digits 2 gives 314.159, rounds to 314, and returns "3.14"; 2.5 with
 * digits 0 gives "3.0".
 */
public static String DoubleToString2 (Double Value , int digits){
	int fator = 1;
	String sfator = String.valueOf(fator);
	// The factor is built as "1" followed by digits zeros; from 10 digits on it passes the int
	// range and Integer.valueOf throws NumberFormatException, while a negative digits leaves it at
	// 1.
	for (int i=0;i<digits;i++){
		sfator = sfator + '0';
	}
	fator = Integer.valueOf(sfator);
	// Math.round rounds halves upward, so -2.5 at digits 0 gives -2.0.
	double retvalue = (double) Math.round(Value * fator)/ fator;
	return String.valueOf(retvalue);
}

/**
 * Same rounding as DoubleToString2 but returned as a double, e.g. Round(2.675, 2) works on
 * 267.49999999999997, since 2.675 is not exact in binary, and gives 2.67.
 */
public static double Round (Double Value , int digits){
	int fator = 1;
	String sfator = String.valueOf(fator);
	for (int i=0;i<digits;i++){
		sfator = sfator + '0';
	}
	fator = Integer.valueOf(sfator);
	return (double) Math.round(Value * fator)/ fator;
}

/**
 * Pads to two characters with a leading zero: 7 gives "07", 12 gives "12". Every value up to 9
 * takes the zero, so -5 gives "0-5".
 */
public static String formataint (int c)
{
String cm =null;
if (c<=9)
{
cm = "0" + String.valueOf(c);
}
else
{
cm = String.valueOf(c);
}
return cm;
}

/**
 * Formats Data with an android.text.format.DateFormat pattern such as "dd/MM/yyyy" and turns the
 * returned CharSequence into a String.
 */
public static String DateFormat(String format, Date Data){
    return String.valueOf(android.text.format.DateFormat.format(format, Data));
}

/**
 * Returns the label the package manager reports for this app, or "(unknown)" when the package
 * lookup fails.
 */
public static String getAppName(Context context) {
    PackageManager pm = context.getPackageManager();
    String packageName = context.getPackageName();
    ApplicationInfo applicationInfo = null;
    try {
    applicationInfo = pm.getApplicationInfo(packageName, 0);
    } catch (final PackageManager.NameNotFoundException ignored) {}
        final CharSequence appName = (applicationInfo != null) ? pm.getApplicationLabel(applicationInfo) : "(unknown)";
    // getApplicationLabel returns a CharSequence, so this cast holds only when the label is a
    // plain String.
    return (String) appName;
}

/**
 * Counts the calendar years from todate to now. One is taken off if today's month and day come
 * before todate's. For example, April 10, 2000 against April 9, 2020 gives 19.
 */
public static int calcIdade(Calendar todate) {

    // Now is read in the default time zone and locale; a todate after now gives a negative count.
    Calendar cal=Calendar.getInstance();
    // cal.YEAR reaches the static Calendar.YEAR constant through the instance; the same holds for
    // MONTH and DAY_OF_MONTH below.
    int ano1 = cal.get(cal.YEAR);
    int ano2 = todate.get(todate.YEAR);
    int nAno = ano1 - ano2;
    // Month and day are compared rather than the day of year, which a leap day shifts by one.
    if (cal.get(cal.MONTH) < todate.get(todate.MONTH)
            || (cal.get(cal.MONTH) == todate.get(todate.MONTH) && cal.get(cal.DAY_OF_MONTH) < todate.get(todate.DAY_OF_MONTH))) {
        nAno--;
    }
    return nAno;
}

/**
 * Counts elapsed 24-hour spans, not date changes: d1 on the 1st at 23:00 and d2 on the 2nd at
 * 01:00 are 2 hours apart and give 0.
 */
public static int daysBetween(Date d1, Date d2){
    // 1000·60·60·24 = 86,400,000 ms per day. Integer division truncates toward zero, so 36 hours
    // counts as 1. The result is negative when d2 is before d1. Both times are taken as local wall
    // clock, so a day shortened or lengthened by a daylight-saving change still counts as one.
    TimeZone tz = TimeZone.getDefault();
    return (int)( (d2.getTime() + tz.getOffset(d2.getTime()) - d1.getTime() - tz.getOffset(d1.getTime())) / (1000 * 60 * 60 * 24));
}

/**
 * Hides the soft keyboard for the focused view of activityOrigem when the input method is active;
 * any exception is logged and dropped.
 */
public static void hideKeyboard(Activity activityOrigem){
    try{
            InputMethodManager inputManager = (InputMethodManager)activityOrigem.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the call on it then throws and
            // ends in the catch.
            if(inputManager.isActive())
                  inputManager.hideSoftInputFromWindow(activityOrigem.getCurrentFocus().getWindowToken(), 0);
    }
    catch(Exception e){
            Log.e(activityOrigem, "hideKeyboard", e.toString());
    }
}

}
