package com.github.torrizo.knn.hnsw;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Object serializer that uses java serialization.
 *
 * @param <T> type of the object that you want to serialize
 */
public class JavaObjectSerializer<T> implements ObjectSerializer<T> {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unchecked")
    @Override
    public T read(ObjectInput input) throws IOException, ClassNotFoundException {
        // Unchecked cast: a stored object of another type is not caught here but fails with
        // ClassCastException where the caller uses it.
        return (T) input.readObject();
    }

    @Override
    public void write(T item, ObjectOutput output) throws IOException {
        output.writeObject(item);
    }
}
