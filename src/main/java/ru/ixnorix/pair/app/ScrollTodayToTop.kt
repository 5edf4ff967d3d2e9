package ru.ixnorix.pair.app

import androidx.compose.foundation.lazy.LazyListState

/** Scrolls the Today list back to its first item. */
private suspend fun scrollTodayToTop(todayList: LazyListState) {
  (todayList.animateScrollToItem(index = 0))
}
