/*
 * Stand-in (stubs/): the native app's API that app/net/PairAppApi calls (under /native).
 */
package ru.ixnorix.pair.stubs

class NativeApi {
    private val paid = mutableSetOf<String>()
    val routes = Routes(this)
    fun setPaid(pairId: String, on: Boolean) = synchronized(this) { if (on) paid += pairId else paid -= pairId }
}
