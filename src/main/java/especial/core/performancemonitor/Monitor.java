/*
 * Sends counters and timings to a StatsD server over UDP for HTTP responses, exceptions and log
 * messages, each under its own prefix (".performance", ".error", ".log") after the package name.
 * One lazily created instance holds the server address and three enable flags set through
 * setConfig; URL metrics stay off until then. Every metric opens a fresh NonBlockingStatsDClient,
 * sends, and stops it. Dots inside metric parts are replaced with "_" because StatsD treats dots
 * as name separators, and most counters end with the device details suffix computed once in
 * getInstance.
 */
package especial.core.performancemonitor;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.timgroup.statsd.NonBlockingStatsDClient;
import com.timgroup.statsd.StatsDClient;
import com.timgroup.statsd.StatsDClientErrorHandler;

import okhttp3.Response;

import especial.core.util.AppConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Monitor {
    private static Monitor monitor = null;
    /**
     * Suffix such as ".sdk.30.device.x.model.y..." appended to counter names; it stays null if
     * AppConfig is unavailable when the instance is created.
     */
    private static String APP_DETAILS = null;
    private final String TAG = "STATSD";
    private String STATSD_URL = "statsd_exporter.example";
    private int PORT = 9125;
    private final String PACKAGE = AppConfig.getInstance().getPackageName();
    private static final String REPLACE_CHAR = "_";
    private boolean enabled_url = false;
    private boolean enabled_error = true;
    private boolean enabled_log = true;

    public static Monitor getInstance(){
        if(monitor==null) {
            monitor = new Monitor();
            if(AppConfig.getInstance()!=null){
                try{
                    APP_DETAILS = getDeviceDetails();
                }catch (Exception e){
                    //We can't do much on this point
                }
            }
        }
        return monitor;
    }

    /**
     * All arguments are ignored unless the host is longer than five characters and the port is
     * positive, e.g. ("host", 8125, ...) changes nothing because "host" has four characters.
     */
    public void setConfig(String url,int port,boolean enabled_url,boolean enabled_error,boolean enabled_log){
        if(url.length()>5&&port>0){
            STATSD_URL = url;
            PORT = port;
            this.enabled_url = enabled_url;//Enable Performance Monitoring
            this.enabled_error = enabled_error;//Enable Error Handling
            this.enabled_log = enabled_log;//Enable LoggingHandling
        }
    }

    /**
     * When false, every Log.d call in this class is skipped.
     */
    private boolean log = false;


    public void statsdForOkhttpResponse(Response response){

        if(enabled_url&&response!=null){
            try{
                // Latency is OkHttp's received time minus sent time; networkResponse() is null for
                // a response served from cache, so the exception is swallowed and no metric is
                // sent.
                long result = response.receivedResponseAtMillis()-response.sentRequestAtMillis();
                statsdForUrl(response.networkResponse().request().url().toString(),result,response.code());
            }catch (Exception e){
                //We can't do much on this point
            }
        }

    }

    public void statsdForUrl(String url,long latency,int status){
        // Statuses below 200 and negative latencies are not recorded.
        if(enabled_url&&url!=null&&latency>=0&&status>=200){
            try{
                String name = getName(url);
                if(name==null)
                    name="others";
                if(log)
                    Log.d(TAG,"statsdForUrl: "+name+" "+status+" "+latency);
                if(name.contains(".")){
                    name = name.replace(".",REPLACE_CHAR);
                }
                StatsDClient statsdSender = new NonBlockingStatsDClient(PACKAGE + ".performance", STATSD_URL , PORT, handler);
                statsdSender.increment(name+".status."+status+APP_DETAILS);
                statsdSender.recordExecutionTime(name+".latency",latency);
                statsdSender.stop();
            }catch (Exception e){
                //We can't do much on this point
            }
        }
    }

    /**
     * Counts errors by exception class only; the stack trace, message and device details are built
     * but only appear in debug logs.
     */
    public void statsdError(Throwable e){
        if(enabled_error&&e!=null&&e.getMessage()!=null){
            try{
                String deviceDetails = getDeviceDetails();
                String trace = stackTraceToString(e);
                String message = e.getMessage();
                String cls = e.getClass().getCanonicalName();
                if(trace!=null&&message!=null){
                    if(deviceDetails!=null)
                        trace=deviceDetails+trace;
                    if(log)
                        Log.d(TAG,"statsdError: Trace: "+trace);
                    if(log)
                        Log.d(TAG,"statsdError: Message: "+message);
                    if(log)
                        Log.d(TAG,"statsdError: Class: "+cls);
                    if(cls.contains(".")){
                        cls = cls.replace(".",REPLACE_CHAR);
                    }
                    NonBlockingStatsDClient statsdSender = new NonBlockingStatsDClient(PACKAGE + ".error", STATSD_URL , PORT, handler);
                    statsdSender.increment(cls+APP_DETAILS);
                    statsdSender.stop();
                }
            }catch (Exception ex){
                //We can't do much on this point
            }
        }
    }

    public void statsdLog(String message){
        if(enabled_log&&message!=null){
            try{
                // The whole message, with dots replaced, becomes the metric name, so each distinct
                // message is a separate counter.
                if(message.contains(".")){
                    message = message.replace(".",REPLACE_CHAR);
                }
                NonBlockingStatsDClient statsdSender = new NonBlockingStatsDClient(PACKAGE + ".log", STATSD_URL , PORT, handler);
                statsdSender.increment(message+APP_DETAILS);
                statsdSender.stop();
            }catch (Exception ex){
                //We can't do much on this point
            }
        }
    }

    private String stackTraceToString(Throwable e) throws Exception {
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    /**
     * Hosts containing "image" map to "image"; otherwise the first path segment longer than one
     * character among the first two is used, e.g. "/v/products" gives "products". A URL without a
     * host makes getHost() null, and the caller's catch then drops the metric.
     */
    private String getName(String url) throws Exception {
        if(!url.contains("http"))
            return null;
        Uri uri = Uri.parse(url);
        if(!uri.getHost().isEmpty()){
            if(uri.getHost().contains("image"))
                return "image";
        }

        if(uri.getPathSegments().isEmpty()){
            return null;
        }else if(uri.getPathSegments().size()>0&&uri.getPathSegments().get(0)!=null&&uri.getPathSegments().get(0).length()>1){
            return uri.getPathSegments().get(0);
        }else if(uri.getPathSegments().size()>1&&uri.getPathSegments().get(1)!=null&&uri.getPathSegments().get(1).length()>1){
            return uri.getPathSegments().get(1);
        }
        return null;
    }

    private static String getDeviceDetails() throws Exception {
        String deviceDetails = "" ;
        try {
            // The whole string is assigned only if every part succeeds; any exception leaves the
            // empty string.
            deviceDetails = ".sdk." + (Build.VERSION.SDK_INT + "").replace(".", REPLACE_CHAR)
                + ".device." + Build.DEVICE.replace(".", REPLACE_CHAR)
                + ".model." + Build.MODEL.replace(".", REPLACE_CHAR)
                + ".board." + Build.BOARD.replace(".", REPLACE_CHAR)
                + ".manufacture." + Build.MANUFACTURER.replace(".", REPLACE_CHAR)
                + ".version." + AppConfig.getInstance().getVersionCode();
        }catch(Exception e){}
      return deviceDetails;

    }

    /**
     * Receives errors the asynchronous StatsD client hits while sending and writes them to Logcat.
     */
    private StatsDClientErrorHandler handler = new StatsDClientErrorHandler() {
        @Override
        public void handle(Exception exception) {
            Log.e("Statsd Error", exception.getMessage());
        }
    };
}
