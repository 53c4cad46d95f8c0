/*
 * Declares a plain Exception subtype, separate from the JVM's OutOfMemoryError.
 */
package com.valberio.facedetection.utils

class OutOfMemoryException : Exception() {
}
