package app.core

import kotlin.coroutines.Continuation

/**
 * Returns [Any.toString] in a safe way: if it throws, the class name is used instead,
 * still followed by the identity hash.
 */
fun safeToString(o: Continuation<*>): String {
    // Uses the continuation's own toString, with no identity hash appended.
    if (o is DispatchedContinuation<*>) return o.toString()
    // toString may throw. Either way the result ends in "@" plus the identity hash, for example
    // "Foo@1b6d3586".
    return runCatching { "$o@${identityHex(o)}" }
        .getOrElse { "${o::class.java.name}@${identityHex(o)}" }
}

fun Any.getSimpleClassName(): String = this::class.java.simpleName

/**
 * Return the string representing given object's identity hash
 */
fun identityHex(o: Any): String = Integer.toHexString(System.identityHashCode(o))
