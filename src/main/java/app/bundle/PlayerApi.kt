/*
 * Listener methods default to doing nothing, so an implementer overrides only the events it needs.
 */
package app.bundle

import failure.PlayerFailure

interface PlayerApi {

    interface Listener {
        fun onPlayerError(error: PlayerFailure) {}

        fun onRenderedFirstFrame() {}
    }
}
