package ru.ixnorix.pair.app.ui

/** Цвет плашки по сфере или типу. */
enum class Tint { QUALITY, SPHERES, CAUTION, ROLES, GOOD, NEUTRAL }
