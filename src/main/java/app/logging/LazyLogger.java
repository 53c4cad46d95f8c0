package app.logging;

import java.lang.reflect.Method;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import logevent.LogEvent;
import logger.Logger;
import util.RecordingLogger;

/**
 * Logger that forwards every call to a delegate once one has been set. Until then calls go
 * either to the {@link NopLogger} or to a logger that records events into the queue passed
 * to the constructor.
 */
public final class LazyLogger implements Logger
{

	/**
	 * Volatile so a delegate set on one thread is seen by calls on others. Once it is set, every
	 * call goes to it.
	 */
	public volatile Logger delegate;

	// Cached result of the lookup for a "log" method on the delegate.
	public Boolean hasLogMethodCache;

	public Method logMethod;

	public RecordingLogger recordingLogger;

	public final String name;

	public final Queue eventQueue;

	// When this flag is off we will enqueue events
	// for unbinded logger to the eventQueue, otherwise we
	// delegate calls to the NOPLogger instance and don't keep
	// any record.
	public final boolean eventQueueEnabled;

	public LazyLogger(String name, LinkedBlockingQueue eventQueue, boolean eventQueueEnabled) {
		this.name = name;
		this.eventQueue = eventQueue;
		this.eventQueueEnabled = eventQueueEnabled;
	}

	/**
	 * Order matters: a set delegate always wins over the NOP and recording fallbacks.
	 */
	public Logger resolveDelegate() {
		if (this.delegate != null) {
			return this.delegate;
		}

		if (this.eventQueueEnabled) {
			return NopLogger.INSTANCE;
		}

		// Created once and reused, so every call before binding feeds the same recorder and queue.
		if (this.recordingLogger == null) {
			this.recordingLogger = new RecordingLogger(this, this.eventQueue);
		}
		return this.recordingLogger;
	}

	@Override
	public void trace(String s, Throwable e) {
		resolveDelegate().trace(s, e);
	}

	@Override
	public void error(String s, Exception e) {
		resolveDelegate().error(s, e);
	}

	@Override
	public void debug(String s, Object arg1, Object arg2) {
		resolveDelegate().debug(s, arg1, arg2);
	}

	@Override
	public void info(String s, Object... args) {
		resolveDelegate().info(s, args);
	}

	@Override
	public boolean isTraceEnabled() {
		return resolveDelegate().isTraceEnabled();
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Equality and hash use only the name, so two instances with one name are equal whatever their
	 * delegate or queue state.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || LazyLogger.class != obj.getClass()) {
			return false;
		}
		LazyLogger other = (LazyLogger) obj;
		if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isWarnEnabled() {
		return resolveDelegate().isWarnEnabled();
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public void trace(String s) {
		resolveDelegate().trace(s);
	}


	@Override
	public void debug(String s) {
		resolveDelegate().debug(s);
	}

	@Override
	public void info(String s) {
		resolveDelegate().info(s);
	}

	@Override
	public void log(Object caller, String s) {
		resolveDelegate().log(caller, s);
	}

	@Override
	public void warn(String s) {
		resolveDelegate().warn(s);
	}

	@Override
	public void warn(String s, Throwable e) {
		resolveDelegate().warn(s, e);
	}

	@Override
	public void setCallerClass(Class callerClass) {
		resolveDelegate().setCallerClass(callerClass);
	}

	/**
	 * Reads the delegate directly, so call this only after one is set, or getClass fails on null.
	 * The answer is cached on first call and never reset, and logMethod is stored as a side
	 * effect.
	 */
	public boolean hasLogMethod() {
		final Logger log = this.delegate;
		if (this.hasLogMethodCache != null) {
			return this.hasLogMethodCache;
		} else {
			try {
				// getMethod finds only public methods, inherited ones included.
				logMethod= log.getClass().getMethod("log", LogEvent.class);
				this.hasLogMethodCache=Boolean.TRUE;
			} catch (NoSuchMethodException e) {
				this.hasLogMethodCache=Boolean.FALSE;
			}
			return this.hasLogMethodCache;
		}
	}
}
