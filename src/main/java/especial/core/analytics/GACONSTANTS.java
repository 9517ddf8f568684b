/*
 * Shared string keys that name error categories: an error code, data errors and connection errors.
 */
package especial.core.analytics;

public class GACONSTANTS {
    public static final String ERR0R_CODE = "ERR0R_CODE";
    public static final String DATA_ERROR = "DATA_ERROR";
    public static final String CONNECTION_ERROR = "CONNECTION_ERROR";
}
