/*
 * Plain exception with no message or fields, separate from the JVM's OutOfMemoryError.
 */
package `in`.gov.valberio.utility.errors

class OutOfMemoryException : Exception()
