package com.github.torrizo.knn.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Implementation of a bitset.
 */
public class ArrayBitSet implements BitSet, Serializable {

    private static final long serialVersionUID = 1L;
    private final int[] buffer;

    /**
     * Constructs a new ArrayBitSet.
     *
     * @param size the max number of bits to store
     */
    public ArrayBitSet(int size) {
        // One int holds 32 bits; the extra word covers the remainder, so size 40 gives 2 words and
        // size 32 gives 2 as well.
        this.buffer = new int[(size >> 5) + 1];
    }

    @Override
    public void add(int i) {
        // Word index is i / 32, bit is i % 32: i = 37 sets bit 5 of word 1. Negative or too large
        // i throws ArrayIndexOutOfBoundsException.
        buffer[(i >> 5)] |= (1 << (i & 31));
    }

    @Override
    public void clear() {
        Arrays.fill(buffer, 0);
    }


    @Override
    public boolean contains(int i) {
        return ((1 << (i & 31)) & buffer[(i >> 5)]) != 0;
    }

    @Override
    public void remove(int i) {
        buffer[(i >> 5)] &= ~(1 << (i & 31));
    }
}
