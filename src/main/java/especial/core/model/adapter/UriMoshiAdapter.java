/*
 * Moshi adapter that reads a JSON string into an Android Uri with Uri.parse and writes a Uri back
 * as its string form, with null written as null.
 */
package especial.core.model.adapter;

import android.net.Uri;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

public class UriMoshiAdapter {

    @FromJson
    Uri fromJson(String s){
        return Uri.parse(s);
    }

    @ToJson
    String toJson(Uri u){
        if(u==null){
            return null;
        }else{
            return u.toString();
        }
    }
}
