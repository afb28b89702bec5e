/*
 * Iterates an array once from start to end; reading past the end restores the index and throws
 * NoSuchElementException instead.
 */
package app.core

import java.util.NoSuchElementException

public class ArrayIterator<out T>(private val array: Array<out T>) : Iterator<T> {
    private var index = 0
    override fun hasNext() = index < array.size
    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
