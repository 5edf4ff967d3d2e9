/*
 * Stages the test flow can be in.
 */
package ru.ixnorix.pair.app

enum class TestStage { INTRO, SCREEN, CHECK, CHECK_UNSURE, CHECK_SUPPORT, CONFLICT, SENSITIVE_WAIT, LEGACY }
