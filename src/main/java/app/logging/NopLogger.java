/*
 * Logger implementation that discards every message. Its level checks report false, and its name
 * is "NOP". It holds no state, so the single shared INSTANCE serves every caller.
 */
package app.logging;

public final class NopLogger extends AbstractNopLogger
{
	/**
	 * Shared instance; LazyLogger returns it while no delegate is set and the event queue flag is
	 * on.
	 */
	public static final NopLogger INSTANCE = new NopLogger();

	@Override
	public final void trace(String msg)
	{
	}

	@Override
	public final void trace(String msg, Throwable t)
	{
	}

	@Override
	public final boolean isTraceEnabled()
	{
		// Reporting false lets callers skip building messages that would be discarded anyway.
		return false;
	}

	@Override
	public final void debug(String msg)
	{
	}

	@Override
	public final void debug(String format, Object arg1, Object arg2)
	{
	}

	@Override
	public final void info(String msg)
	{
	}

	@Override
	public final void info(String format, Object... args)
	{
	}

	@Override
	public final void warn(String msg)
	{
	}

	@Override
	public final void warn(String msg, Throwable t)
	{
	}

	@Override
	public final boolean isWarnEnabled()
	{
		return false;
	}

	@Override
	public final void error(String msg, Exception e)
	{
	}

	@Override
	public final String getName()
	{
		return "NOP";
	}

	@Override
	public final void log(Object caller, String msg)
	{
	}

	@Override
	public final void setCallerClass(Class caller)
	{
	}
}
