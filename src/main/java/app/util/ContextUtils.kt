package app.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.TypedValue
import coroutine.context.ContextElement
import coroutine.context.ContextKey
import coroutine.context.CoroutineContext
import coroutine.context.EmptyCoroutineContext
import prefs.Client
import prefs.PrefsClient
import prefs.PrefsMode
import kotlin.reflect.KClass

/**
 * Yields this element only when its own key equals the requested one, otherwise null, so a lookup
 * on a single element never searches further.
 */
fun ContextElement.getElementForKey(key: ContextKey<*>): ContextElement? {
    return if (this.key == key) this else null
}

/**
 * Throws ClassCastException when the receiver is not a PrefsClient; the default mode reads the
 * cipher-backed preferences.
 */
fun Client.getEncryptedString(key: String, value: String? = null, mode: PrefsMode = PrefsMode.CIPHER): String? {
    return (this as PrefsClient).getPreferences(mode).getString(key, value)
}

fun Client.putEncryptedString(key: String, value: String?) = (this as PrefsClient).putString(key, value, PrefsMode.CIPHER)

fun Client.getEncryptedInt(key: String, value: Int) = (this as PrefsClient).getPreferences(PrefsMode.CIPHER).getInt(key, value)

fun Client.putEncryptedInt(key: String, value: Int) {
    (this as PrefsClient).getPreferences(PrefsMode.CIPHER).edit().putInt(key, value).apply()
}

// Boxed class for primitive types, the class itself otherwise.
val KClass<*>.javaObjectType: Class<*>
    get() {
        val type = (this as kotlin.jvm.internal.c_2).a()
        if (!type.isPrimitive) {
            return type
        }
        return when (type.name) {
            "int" -> java.lang.Integer::class.java
            "long" -> java.lang.Long::class.java
            "boolean" -> java.lang.Boolean::class.java
            "float" -> java.lang.Float::class.java
            "double" -> java.lang.Double::class.java
            "void" -> java.lang.Void::class.java
            "char" -> java.lang.Character::class.java
            "short" -> java.lang.Short::class.java
            "byte" -> java.lang.Byte::class.java
            else -> type
        }
    }

/**
 * Removing a key from a single element leaves either nothing or the element unchanged.
 */
operator fun ContextElement.minus(key: ContextKey<*>): CoroutineContext {
    return if (this.key == key) EmptyCoroutineContext else this
}

fun ContextElement.plusContext(context: CoroutineContext): CoroutineContext {
    return CoroutineContextHelper.combine(this, context)
}

// Adds an empty animator spanning the longest child so the set lasts that long.
fun playTogetherWithMaxDuration(set: AnimatorSet, animators: ArrayList<Animator>) {
    var maxDuration = 0L
    for (i in animators.indices) {
        val animator: Animator = animators[i]
        // The start delay is included, so an animator delayed 100 ms lasting 200 ms counts as 300
        // ms.
        maxDuration = Math.max(maxDuration, animator.startDelay + animator.duration)
    }
    // The filler animator has no start delay, so its duration alone covers the longest child.
    val maxAnimator: Animator = ValueAnimator.ofInt(0, 0)
    maxAnimator.duration = maxDuration
    // This mutates the caller's list by inserting the filler first.
    animators.add(0, maxAnimator)
    set.playTogether(animators)
}

fun Context.resolveThemeBoolean(attributeResId: Int, fallback: Boolean): Boolean {
    val tv = resolveThemeAttribute(attributeResId)
    // Only a true boolean-typed attribute counts; any other type resolves to the fallback.
    return if (tv != null && tv.type == TypedValue.TYPE_INT_BOOLEAN) {
        tv.data != 0
    } else fallback
}

fun Context.resolveThemeAttribute(attributeResId: Int): TypedValue? {
    val tv = TypedValue()
    val resolved: Boolean = getTheme().resolveAttribute(attributeResId, tv, true)
    return if (resolved) tv else null
}

fun requireThemeAttribute(attributeResId: Int, context: Context, callerName: String): TypedValue {
    val tv = context.resolveThemeAttribute(attributeResId)
    if (tv == null) throw IllegalArgumentException(
        String.format(
            "%1\$s requires a value for the %2\$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
            *arrayOf<Any>(
                callerName,
                context.getResources().getResourceName(attributeResId)
            )
        )
    )
    return tv
}

// Removes the entry matching key (and value, when values are given) from a compact hash table; returns its index or -1.
fun findEntryIndex(
    key: Any?,
    value: Any?,
    hashMask: Int,
    table: Any,
    next: IntArray,
    keys: Array<*>,
    values: Array<*>?
): Int {
    // Table slots hold 1-based positions, so 0 marks an empty bucket and a chain end.
    val hash = HashUtils.smearedHash(key)
    var pos = readTableEntry(hash and hashMask, table)
    if (pos == 0) {
        return -1
    }
    // The hash bits above the mask are packed into each next entry, so they are compared before
    // the keys.
    val maskHashCode = hash and hashMask.inv()
    var lastPos = -1

    while (true) {
        if (((next[pos - 1] and hashMask.inv()) == maskHashCode)
            && key == keys[pos - 1]
            && (values == null || value == values[pos - 1])
        ) {
            val nextPos = next[pos - 1] and hashMask
            if (lastPos == -1) {
                // Removing the chain head rewrites the bucket itself.
                writeTableEntry(hash and hashMask, table, nextPos)
            } else {
                // The predecessor keeps its own high hash bits; only its link is replaced.
                next[lastPos - 1] = nextPos or (next[lastPos - 1] and hashMask.inv())
            }
            return pos - 1
        }
        // This advances lastPos and pos together; a zero link ends the chain unmatched.
        if ((next[pos - 1] and hashMask).also { lastPos = pos; pos = it } == 0) {
            return -1
        }
    }
}

inline fun readTableEntry(index: Int, table: Any): Int {
    // Entries are widened unsigned, so a stored byte of -1 reads back as 255.
    return when (table) {
        is ByteArray -> table[index].toInt().and(0xFF)
        is ShortArray -> table[index].toInt().and(0xFFFF)
        else -> (table as IntArray)[index]
    }
}

// Smallest element type that can hold indices for the given table size.
fun createHashTable(tableSize: Int): Any {
    require(tableSize >= 2 && tableSize <= 1073741824 && Integer.highestOneBit(tableSize) == tableSize) {
        "must be power of 2 between 2^1 and 2^30: $tableSize"
    }
    // Sizes are powers of two, so no value falls between 256 and 258.
    return when (tableSize) {
        in 2..256 -> ByteArray(tableSize)
        in 258..65536 -> ShortArray(tableSize)
        else -> IntArray(tableSize)
    }
}

inline fun writeTableEntry(index: Int, table: Any, entry: Int) {
    when (table) {
        is ByteArray -> table[index] = entry.toByte()
        is ShortArray -> table[index] = entry.toShort()
        else -> (table as IntArray)[index] = entry
    }
}
