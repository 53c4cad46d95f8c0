package com.github.torrizo.knn.hnsw;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

/**
 * Responsible for serializing objects of type T.
 *
 * @param <T> type of the object that you want to serialize
 */
public interface ObjectSerializer<T> extends Serializable {

    /**
     * Read item from the input stream.
     *
     * @param input the stream to read data from in order to restore the object.
     * @return the deserialized object
     * @throws IOException            if I/O errors occur
     * @throws ClassNotFoundException If the class for an object being restored cannot be found.
     */
    T read(ObjectInput input) throws IOException, ClassNotFoundException;


    /**
     * Write items to output stream.
     *
     * @param item  the item to write to the output stream
     * @param output the stream to write the object to
     * @throws IOException            if I/O errors occur
     */
    void write(T item, ObjectOutput output) throws IOException;
}
