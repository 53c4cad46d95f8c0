/*
 * Collects byte-level helpers: a Poly1305 tag computed with five 26-bit limbs, array concatenation
 * and xor, and little-endian readers and writers that the tag code relies on. A second group runs
 * class loader, resource and URL actions through AccessController and turns a wrapped checked
 * exception back into IOException. The rest merges coroutine contexts, adds a default dispatcher,
 * walks caller frames, packs handler flags and sizes hash maps. Only the two constants at the end
 * are shared state.
 */
package app.util

import coroutine.context.ContinuationFrame
import coroutine.context.CoroutineContext
import coroutine.context.EmptyCoroutineContext
import coroutine.context.Interceptor
import ixnevel.BinaryStepFunction
import ixnevel.ContextProvider
import ixnevel.DispatchersHolder
import ixnevel.FunctionOptions
import ixnevel.FunctionResult
import ixnevel.FunctionSpec
import ixnevel.FunctionSpecImpl
import ixnevel.ResumeFrame
import ixnevel.ResumeKey
import ixnevel.SuspendBoundary
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.nio.ByteBuffer
import java.security.AccessController
import java.security.GeneralSecurityException
import java.security.PrivilegedActionException
import java.util.Collections
import kotlin.math.min
import lambda.LambdaFrame
import privileged.ClassLoaderUrlsAction
import privileged.DefaultClassLoaderAction
import privileged.OpenResourceAction
import privileged.OpenUrlAction
import privileged.SystemUrlsAction
import steps.CopyMergeStep

// Poly1305 one-time authenticator of the message under a 32-byte key.
fun computePoly1305Mac(key: ByteArray, message: ByteArray): ByteArray {
    // Bytes 0..15 give the multiplier r and bytes 16..31 give the value s, which is added at the
    // end.
    require(key.size == 32) { "The key length in bytes must be 32." }
    // Limb i starts at bit 26*i, so it is read from byte 3*i and shifted right by 2*i bits. Each
    // mask keeps 26 bits and applies the standard clamping of r.
    var r0 = readUnsignedInt(0, key) and 0x03ffffffL
    var r1 = (readUnsignedInt(3, key) shr 2) and 0x03ffff03L
    var r2 = (readUnsignedInt(6, key) shr 4) and 0x03ffc0ffL
    var r3 = (readUnsignedInt(9, key) shr 6) and 0x03f03fffL
    var r4 = (readUnsignedInt(12, key) shr 8) and 0x000fffffL
    // Here 2^130 is congruent to 5 mod p, so a product that lands above limb 4 folds back
    // multiplied by 5.
    val s1 = 5 * r1
    val s2 = 5 * r2
    val s3 = 5 * r3
    val s4 = 5 * r4
    // Holds 16 data bytes plus one pad byte. The array is reused for every chunk.
    val block = ByteArray(17)
    var a0 = 0L
    var a1 = 0L
    var a2 = 0L
    var a3 = 0L
    var a4 = 0L
    // For an empty message the loop never runs, the accumulator stays 0, and the tag equals s.
    for (i in message.indices step BLOCK_LENGTH) {
        val length = min(BLOCK_LENGTH, message.size - i)
        message.copyInto(block, 0, i, i + length)
        // The pad adds 2^(8*length). A 5-byte tail gets block[5]=1, and bytes 6..16 are cleared so
        // bytes left from the previous chunk don't leak in.
        block[length] = 1 // pad
        if (length != BLOCK_LENGTH) {
            block.fill(0, fromIndex = length + 1, toIndex = block.size)
        }
        var right5 = a0 + (readUnsignedInt(0, block) and 0x03ffffffL)
        var right4 = a1 + ((readUnsignedInt(3, block) shr 2) and 0x03ffffffL)
        var right3 = a2 + ((readUnsignedInt(6, block) shr 4) and 0x03ffffffL)
        var right2 = a3 + ((readUnsignedInt(9, block) shr 6) and 0x03ffffffL)
        // For a full block, block[16]=1 shifted left 24 sets bit 24 of limb 4, which is bit 128.
        var right1 =
            a4 + (((readUnsignedInt(12, block) shr 8) and 0x03ffffffL) or (block[16].toInt() shl 24).toLong())
        // Schoolbook multiply mod p. Each t adds the bits of the previous t above 26.
        val t0 = right5 * r0 + right4 * s4 + right3 * s3 + right2 * s2 + right1 * s1
        val t1 = right5 * r1 + right4 * r0 + right3 * s4 + right2 * s3 + right1 * s2 + (t0 shr 26)
        val t2 = right5 * r2 + right4 * r1 + right3 * r0 + right2 * s4 + right1 * s3 + (t1 shr 26)
        val t3 = right5 * r3 + right4 * r2 + right3 * r1 + right2 * r0 + right1 * s4 + (t2 shr 26)
        val t4 = right5 * r4 + right4 * r3 + right3 * r2 + right2 * r1 + right1 * r0 + (t3 shr 26)
        // The carry out of t4 wraps into limb 0 times 5, and a0's own carry moves into a1. Limbs
        // are left only partly reduced between blocks.
        a0 = (t0 and 0x03ffffffL) + 5 * (t4 shr 26)
        a1 = (t1 and 0x03ffffffL) + (a0 shr 26)
        a0 = a0 and 0x03ffffffL
        a2 = (t2 and 0x03ffffffL)
        a3 = (t3 and 0x03ffffffL)
        a4 = (t4 and 0x03ffffffL)
    }
    // A full carry pass after the last block brings every limb back to 26 bits.
    a2 += (a1 shr 26)
    a1 = a1 and 0x03ffffffL
    a3 += (a2 shr 26)
    a2 = a2 and 0x03ffffffL
    a4 += (a3 shr 26)
    a3 = a3 and 0x03ffffffL
    a0 += 5 * (a4 shr 26)
    a4 = a4 and 0x03ffffffL
    a1 += (a0 shr 26)
    a0 = a0 and 0x03ffffffL
    // Subtract p = 2^130 - 5 if the accumulator is not below it.
    val a0minus = a0 + 5
    val a1minus = a1 + (a0minus shr 26)
    val a2minus = a2 + (a1minus shr 26)
    val a3minus = a3 + (a2minus shr 26)
    val a4minus = a4 + (a3minus shr 26) - (1L shl 26)
    val mask = (a4minus shr 63).inv()
    a0 = (a0 and mask.inv()) or (a0minus and 0x03ffffffL and mask)
    a1 = (a1 and mask.inv()) or (a1minus and 0x03ffffffL and mask)
    a2 = (a2 and mask.inv()) or (a2minus and 0x03ffffffL and mask)
    a3 = (a3 and mask.inv()) or (a3minus and 0x03ffffffL and mask)
    a4 = (a4 and mask.inv()) or (a4minus and mask)
    // Repacks the five 26-bit limbs into four 32-bit words and drops bits above 128.
    a0 = (a0 or (a1 shl 26)) and 0xFFFFFFFFL
    a1 = ((a1 shr 6) or (a2 shl 20)) and 0xFFFFFFFFL
    a2 = ((a2 shr 12) or (a3 shl 14)) and 0xFFFFFFFFL
    a3 = ((a3 shr 18) or (a4 shl 8)) and 0xFFFFFFFFL
    // Adds s with a carry chain. The carry out of the top word is dropped, so the result is mod
    // 2^128.
    val mac = a0 + (readUnsignedInt(16, key) and 0xFFFFFFFFL)
    a1 = a1 + (readUnsignedInt(20, key) and 0xFFFFFFFFL) + (mac shr 32)
    a2 = a2 + (readUnsignedInt(24, key) and 0xFFFFFFFFL) + (a1 shr 32)
    a3 = a3 + (readUnsignedInt(28, key) and 0xFFFFFFFFL) + (a2 shr 32)
    val output = ByteArray(MAC_LENGTH)
    writeLittleEndianInt((mac and 0xFFFFFFFFL), output, 0)
    writeLittleEndianInt((a1 and 0xFFFFFFFFL), output, 4)
    writeLittleEndianInt((a2 and 0xFFFFFFFFL), output, 8)
    writeLittleEndianInt((a3 and 0xFFFFFFFFL), output, 12)
    return output
}

@Throws(GeneralSecurityException::class)
fun concatenateArrays(vararg arrays: ByteArray): ByteArray {
    // The check runs before each addition, so the Int total can't wrap. For example, a total of
    // MAX_VALUE-10 followed by a 20-byte array throws. With no arguments the result is an empty
    // array.
    var resultSize = 0
    arrays.forEach { a ->
        if (resultSize > Int.MAX_VALUE - a.size) {
            throw GeneralSecurityException("exceeded size limit")
        }
        resultSize += a.size
    }
    val result = ByteArray(resultSize)
    var pos = 0
    arrays.forEach { a ->
        a.copyInto(result, pos, 0, a.size)
        pos += a.size
    }
    return result
}

fun mergeContexts(original: CoroutineContext, appended: CoroutineContext, copyFlag: Boolean): CoroutineContext {
    // When neither context is flagged by the flagStep fold, a plain plus is used, and elements of
    // appended replace those of original that share a key.
    val originalFlag = original.fold(false, BinaryStepFunction.flagStep) as Boolean
    val appendedFlag = appended.fold(false, BinaryStepFunction.flagStep) as Boolean
    if (!originalFlag && !appendedFlag) {
        return original.plus(appended)
    }
    // leftover.b starts as appended and is read back after the fold, so CopyMergeStep can replace
    // it. copyFlag is passed through unchanged.
    val leftover = kotlin.jvm.internal.o_2()
    leftover.b = appended
    val folded = original.fold(EmptyCoroutineContext, CopyMergeStep(2, leftover, copyFlag)) as CoroutineContext
    if (appendedFlag) {
        leftover.b = (leftover.b as CoroutineContext).fold(EmptyCoroutineContext, BinaryStepFunction.contextStep)
    }
    return folded.plus(leftover.b as CoroutineContext)
}

fun privilegedClassLoader(): ClassLoader {
    return AccessController.doPrivileged(DefaultClassLoaderAction(1)) as ClassLoader
}

/**
 * For example, "tx1" becomes "tx1_" followed by the epoch milliseconds. Two calls in the same
 * millisecond give the same id.
 */
fun timestampedTxnId(txnId: String): String {
    return txnId + "_" + System.currentTimeMillis()
}

@Throws(IOException::class)
fun openResource(name: String): InputStream {
    return try {
        // A checked exception from the action arrives wrapped in PrivilegedActionException. It is
        // unwrapped and rethrown, and the cast throws ClassCastException if it is not an
        // IOException.
        AccessController.doPrivileged(OpenResourceAction(name)) as InputStream
    } catch (e: PrivilegedActionException) {
        throw e.exception as IOException
    }
}

fun classLoaderUrls(loader: ClassLoader): Array<URL> {
    return AccessController.doPrivileged(ClassLoaderUrlsAction(loader)) as Array<URL>
}

val systemUrls: Array<URL>
    get() {
        // The action runs again on every read of the property.
        return AccessController.doPrivileged(SystemUrlsAction()) as Array<URL>
    }

fun attachHandler(spec: FunctionSpec, flag: Boolean, options: FunctionOptions, defaults: Int): FunctionResult {
    // defaults is a bit mask. Bit 0 forces first to false whatever flag says, and bit 1 sets
    // second. For example, defaults=3 gives first=false and second=true.
    val first = if ((defaults and 1) != 0) false else flag
    val second = (defaults and 2) != 0
    return (spec as FunctionSpecImpl).registerHandler(first, second, options)
}

/**
 * Reads 4 bytes little-endian starting at index, so index+3 must be within the array. The final
 * mask keeps the result non-negative.
 */
fun readUnsignedInt(index: Int, bytes: ByteArray): Long {
    return ((bytes[index].toInt() and 0xFF) or
            ((bytes[index + 1].toInt() and 0xFF) shl 8) or
            ((bytes[index + 2].toInt() and 0xFF) shl 16) or
            ((bytes[index + 3].toInt() and 0xFF) shl 24)).toLong() and 0xFFFFFFFFL
}

// Capacity for a hash map holding the given number of entries at load factor 0.75.
fun growCapacity(capacity: Int): Int {
	// Negative input is returned unchanged, and 0..2 give n+1. Below 2^30 the result is n/0.75+1,
	// so 12 gives 17. Anything larger gives MAX_VALUE.
	return when {
		capacity >= 0 -> {
			val cap = capacity
			when {
				cap < 3 -> capacity + 1
				cap < 1073741824 -> (cap.toFloat() / 0.75f + 1.0f).toInt()
				else -> Int.MAX_VALUE
			}
		}
		else -> capacity
	}
}

// Adds the default dispatcher when the combined context has no interceptor.
fun ContextProvider.interceptorContext(context: CoroutineContext): CoroutineContext {
	// Passes copyFlag as true. The identity check skips adding when combined already is the
	// default dispatcher.
	val combined = mergeContexts(this.context, context, true)
	val dispatcher: kotlinx.coroutines.scheduling.d_2 = DispatchersHolder.default
	return if (combined !== dispatcher && combined[Interceptor.Key] == null) combined.plus(dispatcher) else combined
}

@get:Throws(IOException::class)
inline val URL.inputStream: InputStream
    get() {
        return try {
            // Unwraps the same way as openResource.
            AccessController.doPrivileged(OpenUrlAction(this)) as InputStream
        } catch (e: PrivilegedActionException) {
            throw e.exception as IOException
        }
    }

// Writes the low 32 bits of value little-endian at offset.
fun writeLittleEndianInt(value: Long, bytes: ByteArray, offset: Int) {
    // offset..offset+3 must be within the array, and bits above 32 are ignored. For example,
    // 0x01020304 is written as 04 03 02 01.
    var remaining = value
    var i = 0
    while (i < 4) {
        bytes[offset + i] = (remaining and 0xffL).toByte()
        i++
        remaining = remaining shr 8
    }
}

fun <K, V> Map<K, V>.firstEntryAsMap(): Map<K, V> {
    // Throws NoSuchElementException on an empty map. "First" follows the map's iteration order,
    // and the returned map can't be changed.
    val entry = entries.iterator().next()
    return Collections.singletonMap(entry.key, entry.value)
}

// Walks up the caller frames to the nearest ResumeFrame, stopping at a SuspendBoundary.
fun ContinuationFrame.findCallerFrame(
	context: CoroutineContext, input: Any?
): ResumeFrame? {
	// Also returns null when the context has no ResumeKey. The loop tests for a boundary before
	// moving up, so the receiver itself is never returned and a boundary at the receiver gives
	// null.
	if (this !is LambdaFrame) return null
	var result: ResumeFrame? = null
	if (context[ResumeKey] != null) {
		var parent: LambdaFrame = this
		do {
			if (parent is SuspendBoundary) return null
			parent = parent.callerFrame() ?: return null
		} while (parent !is ResumeFrame)
		result = parent as ResumeFrame
	}
	return result
}

fun xorArrays(x: ByteArray, y: ByteArray): ByteArray {
    // Both offsets are 0, so the result has x.size bytes.
    require(x.size == y.size) { "The lengths of x and y should match." }
    return xorBytes(x, 0, 0, y, x.size)
}

fun ByteBuffer.xorBuffers(x: ByteBuffer, y: ByteBuffer, length: Int) {
    // All checks run before any position moves. Each put advances x, y and the receiver by one
    // byte.
    require(length >= 0
        && x.remaining() >= length
        && y.remaining() >= length
        && this@xorBuffers.remaining() >= length) {
        "That combination of buffers, offsets and length to xor " + "result in out-of-bond accesses."
    }
    for (i in 0 until length) {
        this@xorBuffers.put((x.get().toInt() xor y.get().toInt()).toByte())
    }
}

fun xorBytes(
    x: ByteArray,
    xOffset: Int,
    yOffset: Int,
    y: ByteArray,
    length: Int
): ByteArray {
    // Written as size minus length rather than offset plus length so the sum can't overflow. For
    // example, size 10, length 4 and offset 7 fail because 6 < 7.
    require(
        !(length < 0
        || ((x.size) - length < xOffset) || ((y.size) - length < yOffset))
    ) {
        "That combination of buffers, offsets and length to xor " + "result in out-of-bond accesses."
    }
    val res = ByteArray(length)
    var i = 0
    while (i < length) {
        res[i] = ((x[i + xOffset]).toInt() xor y[i + yOffset].toInt()).toByte()
        i++
    }
    return res
}

/**
 * Poly1305 reads the message in 16-byte blocks and returns a 16-byte tag.
 */
private const val BLOCK_LENGTH: Int = 16

private const val MAC_LENGTH: Int = 16
