package app.core

/**
 * Which optimize features (by their CourseAnimActivity type) have run in this session.
 * isEnabled and isFeatureOn are one question.
 */
interface FeatureSwitch {
    fun isFeatureOn(type: Int): Boolean

    fun isEnabled(type: Int): Boolean = isFeatureOn(type)

    fun turnOn(type: Int)
}

class FeatureSwitchImpl : FeatureSwitch {
    private val done = HashSet<Int>()

    override fun isFeatureOn(type: Int): Boolean = synchronized(done) { type in done }

    override fun turnOn(type: Int) {
        synchronized(done) { done.add(type) }
    }
}
