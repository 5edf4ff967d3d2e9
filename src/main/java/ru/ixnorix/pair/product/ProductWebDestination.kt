/*
 * Possible results of classifying a navigation URL, from internal navigation to blocked.
 */
package ru.ixnorix.pair.product

enum class ProductWebDestination {
    INTERNAL,
    EXTERNAL_AUTH,
    CHECKOUT,
    BLOCKED,
}
