/*
 * Maps a request's status code to a message for the user. A negative code gives a connectivity
 * message, 503 and 553 each get their own text, and every other code gets a generic one. The two
 * methods follow the same rules, one giving short text and the other longer multi-line text.
 */
package especial.core.util;

/**
 * Class for handling error messages based on the values of error codes.
 */
public class ThrottlingUtils {

    /**
     * Gives short text for compact spots. For example, -1 gives the connection message, 553 gives
     * the heavy-traffic line, and 404 falls through to the generic message.
     */
    public static String getErrorMessage(int statusCode) {
        String errorMsg;
        // negative codes mean no response was received
        if (statusCode < 0) {
            errorMsg = "Check your internet connection ";
        } else {
            switch (statusCode) {
                case 503:
                    errorMsg = "Something went wrong.We are working on it.Please try after 10 mins";
                    break;
                case 553:
                    errorMsg = "Heavy traffic! we'll clear the queue for you";
                    break;
                default:
                    errorMsg = "Looks like something went wrong";
            }
        }
        return errorMsg;
    }

    /**
     * Uses the same cases as getErrorMessage, but the text holds "\n" breaks, so the view showing
     * it must allow more than one line.
     */
    public static String getDetailedErrorMessage(int statusCode) {
        String errorMsg;
        // negative codes mean no response was received
        if (statusCode < 0) {
            errorMsg = "No internet connection! \nPlease check your wifi or mobile data network and try again";
        } else {
            switch (statusCode) {
                case 503:
                    errorMsg = "Sorry, something went wrong.\nWe are working on it. Please try after 10 mins.";
                    break;
                case 553:
                    errorMsg = "We're experiencing a heavy traffic today.\nPlease try after 10 mins, we'll clear the queue for you.";
                    break;
                default:
                    errorMsg = "Uh Oh!\nLooks like something went wrong. Please try again later.";
            }
        }
        return errorMsg;
    }
}
