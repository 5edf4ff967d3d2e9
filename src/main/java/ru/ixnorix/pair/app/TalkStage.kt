/*
 * Screens of the talk flow, held in TalkUi.stage.
 */
package ru.ixnorix.pair.app

enum class TalkStage { LOADING, ERROR, CHECK, CHECK_UNSURE, CHECK_SUPPORT, TOPICS, CHAPTER }
