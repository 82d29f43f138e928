package app.melnolia.android

/** Puts a chosen app on the dash ([promote]) or takes it off again ([demote]). */
interface DashSwitch {
    /** Shows [component] (a flattened ComponentName) on the dash. */
    fun promote(component: String)

    fun demote()
}
