/*
 * Exception with no message, cause or fields; only its type identifies it.
 */
package `in`.gov.valberio.utility.errors

class CustomException : Exception()
