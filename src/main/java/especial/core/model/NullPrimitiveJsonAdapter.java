package especial.core.model;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.Set;

/**
 * Lets a JSON null fill a primitive field. Moshi hands a null to no adapter method, so the values
 * NullPrimitiveAdapter gives for null (-1 for int and double, false for boolean) are set here; other
 * primitives get their zero value.
 */
public class NullPrimitiveJsonAdapter<T> extends JsonAdapter<T> {

    private static final NullPrimitiveAdapter NULLS = new NullPrimitiveAdapter();

    public static final JsonAdapter.Factory FACTORY = new JsonAdapter.Factory() {
        @Override
        public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
            if (!(type instanceof Class) || !((Class<?>) type).isPrimitive()) return null;
            Object nullValue = type == int.class ? NULLS.intFromJson(null)
                    : type == double.class ? NULLS.doubleFromJson(null)
                    : type == boolean.class ? NULLS.booleanFromJson(null)
                    : Array.get(Array.newInstance((Class<?>) type, 1), 0);
            return new NullPrimitiveJsonAdapter<>(moshi.nextAdapter(this, type, annotations), nullValue);
        }
    };

    private final JsonAdapter<T> delegate;
    private final Object nullValue;

    private NullPrimitiveJsonAdapter(JsonAdapter<T> delegate, Object nullValue) {
        this.delegate = delegate;
        this.nullValue = nullValue;
    }

    @Override
    public T fromJson(JsonReader reader) throws IOException {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull();
            return (T) nullValue;
        }
        return delegate.fromJson(reader);
    }

    @Override
    public void toJson(JsonWriter writer, T value) throws IOException {
        delegate.toJson(writer, value);
    }
}
