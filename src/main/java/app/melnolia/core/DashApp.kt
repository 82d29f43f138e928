/*
 * Holds an app's package name with its label, compared by value.
 */
package app.melnolia.core

data class DashApp(
    val packageName: String,
    val label: String
)
