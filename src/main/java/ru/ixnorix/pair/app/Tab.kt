/*
 * Defines the app's four top-level navigation tabs.
 */
package ru.ixnorix.pair.app

enum class Tab { TODAY, TOGETHER, WE, PROFILE }
