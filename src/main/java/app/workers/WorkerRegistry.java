/*
 * Shares one array of ProtoWriterAdapter workers, starting empty, and one default adapter; reset
 * only resets that default adapter.
 */
package app.workers;

import java.util.ArrayList;

import app.runtime.ProtoWriterAdapter;

public abstract class WorkerRegistry {
    public volatile static ProtoWriterAdapter[] workers = {};

    static {
        new ArrayList<>();
    }

    public final static ProtoWriterAdapter defaultWorker = new ProtoWriterAdapter(17);

    public WorkerRegistry() {
    };

    public static void reset() {
        defaultWorker.resetAll();
    }
}
