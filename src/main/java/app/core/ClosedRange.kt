package app.core

/**
 * Both bounds are inclusive. With start 1 and endInclusive 3, both 1 and 3 are contained. A range
 * is empty only when start > endInclusive, so start == endInclusive holds exactly one value.
 */
public interface ClosedRange<T : Comparable<T>> {
    /**
     * The lower bound value of the range.
     */
    public val start: T
    
    /**
     * The upper bound value of the range.
     */
    public val endInclusive: T
    
    /**
     * Checks whether the specified [value] belongs to the range.
     */
    public operator fun contains(value: T): Boolean = value >= start && value <= endInclusive
    
    /**
     * Checks whether the range is empty.
     *
     * The range is empty if its start value is greater than the end value.
     */
    public fun isEmpty(): Boolean = start > endInclusive
}
