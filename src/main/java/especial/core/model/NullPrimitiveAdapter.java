/*
 * Moshi adapter that turns JSON null into defaults for primitive fields: -1 for int and double,
 * false for boolean. Non-null values pass through unchanged.
 */
package especial.core.model;

import com.squareup.moshi.FromJson;

public class NullPrimitiveAdapter {
    @FromJson public int intFromJson(Integer integer) {
        if(integer == null) {
            return -1;
        }
        return integer;
    }

    @FromJson public boolean booleanFromJson(Boolean bool) {
        if(bool == null) {
            return false;
        }
        return bool;
    }

    @FromJson public double doubleFromJson(Double number) {
        if(number == null) {
            return -1;
        }
        return number;
    }

}
