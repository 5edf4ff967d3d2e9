package ru.ixnorix.pair.app.ui

/** Грань: нормаль и список угловых точек */
private class Face(val normal: FloatArray, val corners: List<FloatArray>)
