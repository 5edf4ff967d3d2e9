/*
 * Draws one row of a scroll wheel and styles its label by how many rows it sits from the centre
 * index. Because centre is read as State, rows restyle when it changes.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs

private class WheelItem(
    private val items: List<String>,
    private val itemHeight: Dp,
    private val centre: State<Int>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val label = items[index]
        // Rows either side of the centre count alike. For example, index 5 with centre 3 gives 2,
        // which gets the faintest colour and the smaller size.
        val distance = abs(index - centre.value)
        val size = if (distance == 0) 18.sp else 15.sp
        val weight = if (distance == 0) FontWeight.Bold else FontWeight.Normal
        val color = when (distance) {
            0 -> ink
            1 -> muted.copy(alpha = 0.6f)
            else -> muted.copy(alpha = 0.3f)
        }
        Box(
            modifier = Modifier.height(itemHeight).fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // maxLines = 1 keeps each label on a single line inside the fixed-height row.
            Text(label, color = color, fontSize = size, fontWeight = weight, maxLines = 1)
        }
    }
}
