package app.melnolia.core

/** What the phone casts to the car. */
enum class CastMode {
    /**
     * NONE is the idle state, separate from both casting modes.
     */
    NONE,
    MIRROR,
    DASH
}
