package app.logging;

import java.io.Serializable;

import logger.Logger;

/**
 * A superclass that simplifies implementing a {@link Logger} which acts as a No
 * Operation (NOP) logger.
 */
public abstract class AbstractNopLogger implements Logger, Serializable {

	/**
	 * Always returns the string value as the class name appended with the String <em>(NOP)</em>
	 *
	 * @return always {@link #getClass()}.{@link Class#getName() getName()}
	 *         <em>(NOP)</em>
	 */
	@Override
	public final String toString() {
		// Uses the runtime class, so each subclass reports its own name without overriding this
		// final method.
		return getClass().getName() + "(NOP)";
	}
}
