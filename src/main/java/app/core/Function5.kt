/*
 * Declares a five-parameter function type returning R, adding no members.
 */
package app.core

interface Function5<in P1, in P2, in P3, in P4, in P5, out R> : Function<R> {
}
