/*
 * Unchecked exception that carries only a description message.
 */
package especial.core.homeanalytics;

public class CursorWindowAllocationException extends RuntimeException {

	public CursorWindowAllocationException(String description) {
        super(description);
    }
}
