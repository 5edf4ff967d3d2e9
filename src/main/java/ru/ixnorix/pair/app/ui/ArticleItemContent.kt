/*
 * Draws one line of an article in a lazy list, choosing a layout from the line's leading
 * characters. The list passes an item index, invoke reads that line from items, and a when picks a
 * heading, quote band, bullet row, table row or body text. Headings and quotes use ink, while the
 * other layouts take colours from the MaterialTheme colour scheme.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Renders one markdown-like line of an article: headings, quotes, list items, table rows or plain text.
private class ArticleItemContent(
    private val items: List<String>,
    private val ink: Color,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(timber: LazyItemScope, i: Int) {
        val line = items[i]
        // Left-trimmed copy used only by the bullet test, so '  - milk' still renders as a bullet.
        val n = line.trimStart()
        // The first matching branch wins; the heading, quote and table tests check the raw line,
        // so an indented one falls through to body text.
        when {
            line.startsWith("# ") -> Text(
                text = plain(line.removePrefix("# ")),
                color = ink,
                fontSize = 24.sp,
                lineHeight = 30.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .padding(top = 4.dp)
                    .semantics { heading() },
            )
            // '## x' is not caught above because its second character is '#', not a space.
            line.startsWith("## ") -> Text(
                text = plain(line.removePrefix("## ")),
                color = ink,
                fontSize = 19.sp,
                lineHeight = 24.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .padding(top = 14.dp)
                    .semantics { heading() },
            )
            // Only the first two heading levels carry heading semantics for accessibility
            // navigation; this level is bold but unmarked.
            line.startsWith("### ") -> Text(
                text = plain(line.removePrefix("### ")),
                color = ink,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(top = 8.dp),
            )
            // The '>' marker is passed on to inline together with the text.
            line.startsWith(">") -> Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(bandColor(BandTone.LILAC))
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = inline(line.trimStart(*charArrayOf())),
                    color = ink,
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                )
            }
            // An empty trimmed line also takes this branch, since the empty pattern matches only
            // an empty string.
            n.startsWith("- ") || n.matches(Regex("")) -> Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Round dot in the primary colour, pushed 8dp down from the row top.
                Box(
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .size(6.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary),
                )
                // The weight gives the text all the width left after the dot and the gap, so long
                // items wrap.
                Text(
                    text = inline(n.removePrefix("- ").replace(Regex(""), "")),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    lineHeight = 22.sp,
                    modifier = Modifier.weight(1f),
                )
            }
            // Rows are flattened to one line: '| a | b |' splits into '', ' a ', ' b ', '' and
            // joins as ' - a - b - '.
            line.startsWith("|") -> Text(
                text = inline(
                    line.trim(*charArrayOf()).split("|").joinToString(" - ") {
                        // Separator cells such as '---' or '------' become empty.
                        it.trim().removePrefix("---").removeSuffix("---")
                    },
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                lineHeight = 20.sp,
            )
            else -> Text(
                text = inline(line),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                lineHeight = 23.sp,
            )
        }
    }
}
