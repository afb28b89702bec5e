package app.core

/**
 * Suppresses exceptions through [Throwable.addSuppressed].
 */
public open class ThrowableSuppressor : BaseThrowableSuppressor() {
    /**
     * Appends [exception] to the suppressed exceptions of [cause].
     */
    override fun suppressTo(cause: Throwable, exception: Throwable) {
        // Throws IllegalArgumentException if exception is cause itself.
        cause.addSuppressed(exception)
    }
}
