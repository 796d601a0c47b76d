package app.download

/** How far a list's load got: not started, loading, done, or failed with its error. */
class LoadState(val status: Status, val error: Throwable? = null) {
    enum class Status { INITIAL, LOADING, SUCCESS, FAILED }

    companion object {
        private val INITIAL = LoadState(Status.INITIAL)

        /** The one "not started" state, so that a list can tell a posted restart by identity. */
        fun initial(): LoadState = INITIAL
    }
}
