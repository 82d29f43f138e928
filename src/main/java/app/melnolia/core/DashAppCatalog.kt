/*
 * Declares a single call that supplies the DashApp entries on offer.
 */
package app.melnolia.core

interface DashAppCatalog {
    fun availableApps(): List<DashApp>
}
