package app.state

/** Where a paged load stands. */
sealed class LoadState {
    object Idle : LoadState()
    data class Loading(val message: String) : LoadState()

    companion object {
        fun initial(): LoadState = Idle
    }
}
