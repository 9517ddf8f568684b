/*
 * Serializable wrapper whose nested BSCData is the element type of
 * ProductList.bollywood_style_check_data.
 */
package especial.core.model;

import java.io.Serializable;

public class BollywoodStyleCheck implements Serializable {

    public static class BSCData implements Serializable {
    }
}
