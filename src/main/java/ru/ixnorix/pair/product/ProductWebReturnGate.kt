/*
 * Holds a one-shot flag that markLaunched or restore sets and that consumeReload reads and clears.
 */
package ru.ixnorix.pair.product

class ProductWebReturnGate {
    var pending: Boolean = false
        private set

    fun restore(value: Boolean) {
        pending = value
    }

    fun markLaunched() {
        pending = true
    }

    fun consumeReload(): Boolean {
        if (!pending) return false
        pending = false
        return true
    }
}
