/*
 * Serializable shell whose only member is an empty nested Link class.
 */
package especial.core.model;

import java.io.Serializable;

public class VoonikTv implements Serializable {

    public static class Link implements Serializable {
    }
}
