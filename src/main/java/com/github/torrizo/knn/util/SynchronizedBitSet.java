/*
 * Wraps another BitSet so that add, clear, contains and remove each run while holding this
 * wrapper's monitor, letting several threads share one set safely as long as every caller goes
 * through the wrapper and none touches the delegate directly.
 */
package com.github.torrizo.knn.util;

import java.io.Serializable;

/**
 * Synchronizes access to a delegate BitSet.
 */
public class SynchronizedBitSet implements BitSet, Serializable {

    private static final long serialVersionUID = 1L;

    private final BitSet delegate;

    /**
     * Constructs a new SynchronizedBitSet.
     *
     * @param delegate the delegate BitSet
     */
    public SynchronizedBitSet(BitSet delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized void add(int i) {
        delegate.add(i);
    }

    @Override
    public synchronized void clear() {
        delegate.clear();
    }

    @Override
    public synchronized boolean contains(int i) {
        return delegate.contains(i);
    }

    @Override
    public synchronized void remove(int i) {
        delegate.remove(i);
    }
}
