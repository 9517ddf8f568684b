package especial.core.model;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.Set;

/**
 * Lets a JSON null fill a primitive field: the next adapter reads it when it can (NullPrimitiveAdapter
 * gives -1/false), else the field gets the type's zero value.
 */
public class NullPrimitiveJsonAdapter<T> extends JsonAdapter<T> {

    public static final JsonAdapter.Factory FACTORY = new JsonAdapter.Factory() {
        @Override
        public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
            if (!(type instanceof Class) || !((Class<?>) type).isPrimitive()) return null;
            return new NullPrimitiveJsonAdapter<>(moshi.nextAdapter(this, type, annotations), Array.get(Array.newInstance((Class<?>) type, 1), 0));
        }
    };

    private final JsonAdapter<T> delegate;
    private final Object zero;

    private NullPrimitiveJsonAdapter(JsonAdapter<T> delegate, Object zero) {
        this.delegate = delegate;
        this.zero = zero;
    }

    @Override
    public T fromJson(JsonReader reader) throws IOException {
        try {
            return delegate.fromJson(reader);
        } catch (JsonDataException e) {
            if (reader.peek() != JsonReader.Token.NULL) throw e;
            reader.nextNull();
            return (T) zero;
        }
    }

    @Override
    public void toJson(JsonWriter writer, T value) throws IOException {
        delegate.toJson(writer, value);
    }
}
