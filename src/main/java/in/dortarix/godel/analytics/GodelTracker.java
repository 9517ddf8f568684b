/*
 * A synchronized lazy singleton. Every track method prefixes a type word and sends the text
 * through store, which appends it to logStore and passes it to DortarixLogger. Entries stay in
 * memory until clearLogStore empties the list. store and clearLogStore lock the same instance, so
 * an append and a clear never overlap.
 */
package in.dortarix.godel.analytics;

import in.dortarix.godel.util.DortarixLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps the payment browser's events, errors and payment results in a log store in memory.
 */
public class GodelTracker {

    public enum PaymentStatus {SUCCESS, FAILURE, CANCELLED}

    /**
     * Shorthand for PaymentStatus.FAILURE. trackPaymentStatus itself takes a String, so the enum
     * is not required there.
     */
    public static final PaymentStatus FAILURE = PaymentStatus.FAILURE;

    private static final String TAG = GodelTracker.class.getName();
    private static GodelTracker instance;
    private final List<String> logStore = new ArrayList<>();

    public static synchronized GodelTracker getInstance() {
        if (instance == null) {
            instance = new GodelTracker();
        }
        return instance;
    }

    private synchronized void store(String entry) {
        logStore.add(entry);
        DortarixLogger.log(TAG, entry);
    }

    public void trackEvent(Event event) {
        store("event " + event);
    }

    public void trackError(String message) {
        store("error " + message);
    }

    /**
     * Records the date as epoch milliseconds, for example "stacktrace 1700000000000 <trace>". A
     * null date throws NullPointerException.
     */
    public void trackStackTrace(Date date, String stackTrace) {
        store("stacktrace " + date.getTime() + " " + stackTrace);
    }

    /**
     * Produces entries like "payment_status 123=success". The status text is stored exactly as
     * passed.
     */
    public void trackPaymentStatus(String orderId, String status) {
        store("payment_status " + orderId + "=" + status);
    }

    public synchronized void clearLogStore() {
        logStore.clear();
    }
}
