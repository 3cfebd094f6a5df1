/*
 * Bundles three Int fields for one page, with data-class value equality and copy().
 */
package app.profile.compose

data class Page(
    val title: Int,
    val description: Int,
    val image: Int
)
