/*
 * Serializable wrapper whose nested BlogData is the element type of ProductList.blog_data.
 */
package especial.core.model;

import java.io.Serializable;

public class BlogFeed implements Serializable {

    public static class BlogData implements Serializable {
    }
}
