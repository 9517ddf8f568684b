/*
 * Hands out one shared Logging object, created when the class loads.
 */
package especial.core.homeanalytics;

public class Logging {

    private static final Logging logger = new Logging();

    public static Logging getLogger() {
        return logger;
    }
}
