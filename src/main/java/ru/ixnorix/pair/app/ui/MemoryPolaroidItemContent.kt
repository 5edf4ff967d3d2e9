/*
 * Draws one moment as a tilted polaroid card in a lazy list, chosen by index from items, while
 * moments only decides the tilt. The white, shadowed, fixed-width card stacks a cropped cover, a
 * formatted date and a title.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.ixnorix.pair.app.Moment
import ru.ixnorix.pair.ui.theme.app.PairTokens

/**
 * Both lists are only read on each call; items gives the content, moments the tilt parity.
 */
class MemoryPolaroidItemContent(
    private val items: List<Moment>,
    private val moments: List<Moment>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws. indexOf finds the first equal moment; a missing one gives
        // -1, whose remainder in Kotlin is -1, so it tilts 2f.
        val item = items[index]
        // Polaroids alternate their tilt by position in the moments list
        val tilt = if (moments.indexOf(item) % 2 == 0) -2f else 2f
        // Rotation comes before shadow and clip, so the shadow and rounded corners tilt with the
        // card; padding last keeps the white background under the inset.
        Column(
            modifier = Modifier
                .width(140.dp)
                .rotate(tilt)
                .shadow(6.dp, shape = RoundedCornerShape(6.dp))
                .clip(RoundedCornerShape(6.dp))
                .background(Color.White)
                .padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Image(
                painter = painterResource(coverRes(item.cover)),
                contentDescription = null, modifier = Modifier
                    .fillMaxWidth()
                    .height(104.dp)
                    .clip(RoundedCornerShape(4.dp)),
                contentScale = ContentScale.Crop
            )
            // Falls back to the raw day string when RuText.dayMonth returns null.
            Text(RuText.dayMonth(item.day) ?: item.day, color = PairTokens.colors.femaleText, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Text(item.title, color = navy, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, lineHeight = 17.sp, maxLines = 3)
        }
    }
}
