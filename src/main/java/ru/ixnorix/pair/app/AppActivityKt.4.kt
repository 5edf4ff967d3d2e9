package ru.ixnorix.pair.app
