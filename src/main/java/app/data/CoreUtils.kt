package app.data

import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import app.util.RadixChecks
import callbacks.BiCallback
import callbacks.Callback
import callbacks.EmptyCallback
import callbacks.QuintArgCallback
import callbacks.TripleArgCallback
import coroutine.context.CoroutineContext
import functions.FunctionMarker
import java.util.logging.Level
import java.util.logging.Logger
import jobs.DefaultJob
import jobs.JobElement
import kotlin.jvm.internal.g_2
import kotlinx.coroutines.internal.ContextScope
import kotlinx.coroutines.internal.u_2
import markers.MutableMapMarker
import numbers.MathUtils
import quad.QuadArgCallback

/** Creates a scope for this context, adding a job if the context has none. */
fun CoroutineContext.withDispatcher(): ContextScope =
    ContextScope(if (this[JobElement.KEY] == null) this + DefaultJob(null) else this)

/**
 * A map carrying MutableMapMarker is rejected with a ClassCastException. Any other map comes back
 * unchanged.
 */
fun <K, V> Map<K, V>.asMutableMap(): Map<K, V> =
    if (this is MutableMapMarker) throwClassCast(this, "kotlin.collections.MutableMap") else this

fun throwClassCast(o: Any?, jClass: String): Nothing {
    // The message names the runtime class, or "null" for a null value, e.g. "java.lang.String
    // cannot be cast to kotlin.collections.MutableMap".
    val e = ClassCastException("${if (o == null) "null" else o::class.java.name} cannot be cast to $jClass")
    // Hides this file's frames from the stack trace.
    RuntimeChecks.sanitizeStackTrace("app.data.CoreUtilsKt", e)
    throw e
}

/** Throws a [ClassCastException] if [f] is non-null and not a function with [n] parameters. */
fun checkFunctionArity(n: Int, f: Any?) {
    if (f != null && !isFunctionOfArity(n, f)) throwClassCast(f, "kotlin.jvm.functions.Function$n")
}

/**
 * Parses a byte array from a string containing only hex digits.
 *
 * @throws IllegalArgumentException if the string has an odd length or contains non-hex digits.
 */
fun String.hexToBytes(): ByteArray {
    if (this.length % 2 != 0) {
        throw IllegalArgumentException("Expected a string of even length")
    }

    val result = ByteArray(this.length / 2)
    for (i in result.indices) {
        val d1 = Character.digit(this[i * 2], 16)
        val d2 = Character.digit(this[i * 2 + 1], 16)
        if (d1 == -1 || d2 == -1) {
            throw IllegalArgumentException("input is not hexadecimal")
        }

        // Example: "a7" gives d1 = 10 and d2 = 7, so 10 * 16 + 7 = 167, stored as the byte -89.
        result[i] = ((d1 shl 4) + d2).toByte()
    }
    return result
}

/**
 * Encodes the byte array into a string using hex digits.
 */
fun ByteArray.bytesToHex(): String {
    val hexDigits = "0123456789abcdef"
    val result = StringBuilder(size * 2)
    for (byte in this) {
        // Masking maps negative bytes into 0..255, e.g. -89 becomes 167, which is written as "a7".
        val octet = byte.toInt() and 0xff
        result.append(hexDigits[octet / 16])
        result.append(hexDigits[octet % 16])
    }
    return result.toString()
}

/** Returns whether [o] is a function with [n] parameters. */
fun isFunctionOfArity(n: Int, o: Any?): Boolean = when {
  // Only FunctionMarker instances can match, so null gives false. A g_2's own arity takes
  // precedence over the interface checks, and an unrecognised shape yields -1.
  o is FunctionMarker -> {
    val isQuad = o is QuadArgCallback
    ((o as? g_2)?.arity ?: when {
        o is EmptyCallback -> 0
        o is Callback -> 1
        o is BiCallback -> 2
        o is TripleArgCallback -> 3
        isQuad -> 4
        o is QuintArgCallback -> 5
        isQuad -> 6
        isQuad -> 7
        isQuad -> 8
        isQuad -> 9
        isQuad -> 10
        isQuad -> 11
        isQuad -> 13
        isQuad -> 14
        isQuad -> 15
        isQuad -> 16
        isQuad -> 17
        isQuad -> 18
        isQuad -> 19
        isQuad -> 20
        isQuad -> 21
        else -> -1
    }) == n
  }
    else -> false
}

/**
 * All [arguments] are converted to strings using `someObject.toString()` before they are substituted.
 *
 * Note that this substitutes arguments non-recursively, i.e. if the arguments themselves contain "%s",
 * those are left as they are. Arguments without a matching "%s" are appended in square brackets.
 */
fun lenientFormat(template: String, vararg arguments: Any?): String {
    @Suppress("UNCHECKED_CAST")
    val args = arguments as Array<Any?>

    // Arguments are converted once, before building, so a throwing toString is handled before any
    // output exists.
    for (i in args.indices) {
        args[i] = lenientToString(args[i])
    }

    // Substitutes each "%s" in turn with the next argument.
    val builder = StringBuilder(template.length + 16 * args.size)
    var templateStart = 0
    var i = 0
    var placeholderStart: Int
    while (i < args.size) {
        placeholderStart = template.indexOf("%s", templateStart)
        if (placeholderStart == -1) {
            break
        }
        builder.append(template, templateStart, placeholderStart)
        builder.append(args[i++])
        // This skips the two characters of "%s". For example, ("a%sb%s", 1) gives "a1b%s", and
        // ("x%s", 1, 2) gives "x1 [2]".
        templateStart = placeholderStart + 2
    }
    builder.append(template, templateStart, template.length)

    if (i < args.size) {
        builder.append(" [")
        builder.append(args[i++])
        while (i < args.size) {
            builder.append(", ")
            builder.append(args[i++])
        }
        builder.append(']')
    }

    return builder.toString()
}

/** Returns the string representation of the given object. */
private fun lenientToString(o: Any?): String {
    if (o == null) {
        return "null"
    }
    // An Exception thrown by toString is logged and replaced by "<Class@hash threw
    // ExceptionClass>", so one bad argument does not abort formatting.
    return try {
        o.toString()
    } catch (e: Exception) {
        // Default toString() behavior - see Object.toString()
        val objectToString =
            o.javaClass.name + '@' + Integer.toHexString(System.identityHashCode(o))
        Logger.getLogger("com.google.common.base.Strings")
            .log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
        "<$objectToString threw ${e.javaClass.name}>"
    }
}

/**
 * Creates a new, adjusted [Typeface] from the given original [Typeface], based on the font weight
 * adjustment value from a [Configuration].
 */
fun createAdjustedTypeface(config: Configuration, original: Typeface?): Typeface? {
    // Configuration.fontWeightAdjustment exists only from API 31, so older releases get null.
    if (VERSION.SDK_INT < VERSION_CODES.S) {
        return null
    }

    return if (config.fontWeightAdjustment != Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED &&
        config.fontWeightAdjustment != 0 && original != null) {
        // The weight is clamped to 1..1000. For example, 400 with an adjustment of +300 gives 700,
        // and 900 with +300 gives 1000.
        val adjustedWeight = MathUtils.clamp(original.weight + config.fontWeightAdjustment, 1, 1000)
        Typeface.create(original, adjustedWeight, original.isItalic)
    } else {
        null
    }
}

/**
 * A malformed value and an out-of-range value both throw IllegalStateException instead of falling
 * back to a default.
 */
private fun parseSystemLong(name: String, s: String, min: Long, max: Long): Long {
    val result = parseSystemLong(s)
    if (result == null) {
        throw IllegalStateException("System property '$name' has unrecognized value '$s'")
    }

    if (min > result || result > max) {
        throw IllegalStateException(
            "System property '$name' should be in range $min..$max, but is '$result'"
        )
    }

    return result
}

private fun parseSystemLong(s: String): Long? {
    var index = 0
    val len = s.length
    if (len == 0) return null

    val firstChar = s[0]
    // Digits accumulate toward limit: -Long.MAX_VALUE for unsigned or '+' input, Long.MIN_VALUE
    // after '-'.
    var limit = -Long.MAX_VALUE
    // A first character below '0' must be a sign. Only '+' and '-' are accepted, and a lone sign
    // is rejected.
    val negative = if (firstChar < '0') {
        if (len == 1) return null

        index = 1
        if (firstChar == '-') {
            limit = Long.MIN_VALUE
            true
        } else if (firstChar == '+') false
        else return null
    } else false

    // Accumulates in the negative range so that Long.MIN_VALUE can be read without overflow.
    var limitBeforeMul = -256204778801521550L
    var res = 0L
    while (index < len) {
        val digit = Character.digit(s[index].code, 10)
        // Any non-decimal character, including whitespace or a second sign, makes the whole value
        // unparseable.
        if (digit < 0) return null
        // When res falls below the threshold, multiplying by 10 might pass limit. The threshold is
        // then recomputed once as limit / 10, and a value still below it is rejected as overflow.
        if (res < limitBeforeMul) {
            if (limitBeforeMul != -256204778801521550L) return null
            limitBeforeMul = limit / 10
            if (res < limitBeforeMul) return null
        }
        res *= 10
        val limitedDigit = limit + digit
        // The check res < limit + digit keeps res - digit from going below limit without computing
        // an overflowing subtraction. For "-9223372036854775808", res reaches
        // -9223372036854775800, which equals limit + 8, so subtracting 8 lands exactly on
        // Long.MIN_VALUE.
        if (res < limitedDigit) {
            return null
        }
        res -= digit
        index++
    }
    // Negating positive input is safe because res never goes below -Long.MAX_VALUE in that case.
    return if (negative) res else -res
}

/**
 * Reads a long value from the system property [name], or returns [defaultValue] if it is not set;
 * a set value must lie in [min]..[max].
 */
fun getSystemLong(
    name: String,
    defaultValue: Long,
    min: Long,
    max: Long
): Long {
    u_2.a // triggers class initialization
    var value = defaultValue
    // A SecurityException while reading is treated as an unset property, so the default is
    // returned.
    val systemProp = try {
        System.getProperty(name)
    } catch (e: SecurityException) {
        null
    }
    if (systemProp != null) {
        RadixChecks.checkRadix(10)
        value = parseSystemLong(name, systemProp, min, max)
    }

    return value
}

/**
 * Reads an integer value from the system property [name], or returns [defaultValue] if it is not set;
 * a set value must lie in [min]..[max].
 */
fun getSystemInt(
    name: String,
    defaultValue: Int,
    min: Int = 1,
    max: Int = Int.MAX_VALUE
): Int = getSystemLong(name, defaultValue.toLong(), min.toLong(), max.toLong()).toInt()
