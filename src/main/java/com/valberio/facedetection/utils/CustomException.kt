/*
 * Declares an Exception subtype that carries no message, cause or fields.
 */
package com.valberio.facedetection.utils

class CustomException : Exception() {
}
