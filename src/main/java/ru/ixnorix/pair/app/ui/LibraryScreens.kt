/*
 * Builds an offline article library from the markdown files in assets/library. libraryIndex reads
 * every .md file once and turns it into an Article with a title, a reading time and a lead line.
 * LibraryScreen lists all articles, and LibraryBlock shows up to three of them on a home section;
 * both pass the tapped Article to onOpen. ArticleScreen then rereads that file through
 * articleLines and styles each line by its markdown prefix. Indexing reads every asset file
 * synchronously, so the composables keep the result in remember instead of rebuilding it on every
 * recomposition.
 */
package ru.ixnorix.pair.app.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.ixnorix.pair.ui.theme.app.PairTokens

/** Библиотека статей «Почитать». Статьи — markdown в assets/library, доступны офлайн. */

private val MINUTES = Regex("""(\d+) минут[а-я]* чтения""")

/** Проиндексировать статьи assets/library по заголовку ('# ') для списка. */
internal fun libraryIndex(context: Context): List<Article> {
    // assets.list may return null, and orEmpty turns that into an empty index. sorted() compares
    // file names as plain strings, so "10-a.md" comes before "2-b.md".
    return context.assets.list("library").orEmpty()
        .filter { it.endsWith(".md") }
        .sorted()
        .map { file ->
            val lines = context.assets.open("library/$file").bufferedReader().readLines()
            // Only a line that starts with "# " counts as the title, because "## x" has '#' as its
            // second character. An article with no such line gets an empty title.
            val title = lines.firstOrNull { it.startsWith("# ") }?.removePrefix("# ")?.trim().orEmpty()
            // The reading time is taken from the first line anywhere in the file that matches
            // MINUTES. A line containing "7 минуты чтения" yields "7 мин чтения". If no line
            // matches, meta is empty.
            val meta = lines.firstNotNullOfOrNull { MINUTES.find(it)?.groupValues?.get(1) }?.let { "$it мин чтения" }.orEmpty()
            // Краткий пролог — текст под первым '##' (не цитата, не другой заголовок).
            val lead = lines.dropWhile { !it.startsWith("## ") }.drop(1)
                .firstOrNull { it.isNotBlank() && !it.startsWith(">") && !it.startsWith("#") }.orEmpty()
            // The lead is passed through plain, so the preview never shows literal "**" markers.
            Article(file = file, title = title, meta = meta, lead = plain(lead))
        }
}

/** Строки статьи для отрисовки. */
internal fun articleLines(context: Context, file: String): List<String> =
    context.assets.open("library/$file").bufferedReader().readLines()

/** Убрать markdown-маркеры ** из текста превью. */
private fun plain(text: String): String = text.replace("**", "").trim()

/** Строка с **жирным** как SpanStyle. */
private fun inline(text: String): AnnotatedString = buildAnnotatedString {
    // Splitting on "**" puts the text between each pair of markers at an odd index. "a **b** c"
    // splits into ["a ", "b", " c"], and "b" becomes semibold. An unpaired marker leaves the rest
    // of the line bold: "a **b" renders "b" bold.
    text.split("**").forEachIndexed { i, part ->
        if (i % 2 == 1) withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) { append(part) } else append(part)
    }
}

@Composable
fun LibraryScreen(onOpen: (Article) -> Unit, onBack: () -> Unit, onSafety: () -> Unit) {
    val context = LocalContext.current
    // Because remember has no key, the index is built once while the screen stays in composition.
    val articles = remember { libraryIndex(context) }
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // The subtitle count is the same list size that LazyColumn renders, so the number always
        // matches the rows shown.
        FlowBar(
            title = "Почитать",
            subtitle = "${articles.size} ${RuText.plural(articles.size, "материал", "материала", "материалов")} о том, " +
                "как говорить и слышать",
            leading = Lead.BACK, onLead = onBack, onSafety = onSafety,
        )
        LazyColumn(
            contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Rows are keyed by asset file name. Names are unique within one asset folder, so the
            // keys cannot collide.
            items(articles, key = { it.file }) { ArticleRow(it, onOpen) }
        }
    }
}

/** Строка статьи: заголовок 16 до первого «:», пролог 13/18 не длиннее 2 строк, мета.
 *  Тап по всей строке. */
@Composable
internal fun ArticleRow(article: Article, onOpen: (Article) -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))
            .background(MaterialTheme.colorScheme.surfaceContainerLowest)
            .clickable(role = Role.Button) { onOpen(article) }
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Only the part of the title before the first colon is shown, so "Спор: как слышать"
        // becomes "Спор". A title with no colon is shown whole.
        Text(article.title.substringBefore(':'), color = PairTokens.colors.brandNavy, fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold, lineHeight = 21.sp)
        // The lead and meta texts are skipped when blank. An article with no "## " section and no
        // reading-time line shows only its title.
        if (article.lead.isNotBlank()) {
            Text(article.lead, color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp, lineHeight = 18.sp, maxLines = 2)
        }
        if (article.meta.isNotBlank()) {
            Text(article.meta, color = MaterialTheme.colorScheme.primary,
                fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** Открытая статья: top bar и прокручиваемый текст markdown-подмножества. */
@Composable
fun ArticleScreen(article: Article, onBack: () -> Unit, onSafety: () -> Unit) {
    val context = LocalContext.current
    // The remember is keyed on the file name, so opening a different article rereads its lines
    // instead of reusing the previous ones.
    val lines = remember(article.file) { articleLines(context, article.file) }
    val navy = PairTokens.colors.brandNavy
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // Под заголовком — время чтения, если оно есть.
        FlowBar(title = "Почитать", subtitle = article.meta.ifBlank { null },
            leading = Lead.BACK, onLead = onBack, onSafety = onSafety)
        LazyColumn(contentPadding = PaddingValues(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Blank lines, rules starting with "---" and table separator rows such as "|---|:-:|"
            // are dropped. Every other line becomes its own list item, so a paragraph wrapped over
            // several source lines renders as several items.
            val shown = lines.filterNot { it.isBlank() || it.startsWith("---") || """^\|[-: |]+\|$""".toRegex().matches(it) }
            items(shown) { raw ->
                // Оформление строки по её markdown-префиксу.
                when {
                    // The branches are tested in order, and the first match wins. "## " lines do
                    // not start with "# ", so they fall through to their own branch.
                    raw.startsWith("# ") -> Text(raw.removePrefix("# ").trim(), color = navy,
                        fontSize = 26.sp, fontWeight = FontWeight.Bold, lineHeight = 30.sp)
                    // A line wrapped entirely in "**" is styled like a "## " subheading. It is
                    // checked before the generic inline branch so it does not render as bold body
                    // text.
                    raw.startsWith("**") && raw.endsWith("**") &&
                        !raw.removeSurrounding("**").contains("**") -> Text(raw.removeSurrounding("**"),
                        color = navy, fontSize = 20.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(top = 10.dp))
                    raw.startsWith("## ") -> Text(raw.removePrefix("## ").trim(), color = navy,
                        fontSize = 20.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(top = 10.dp))
                    raw.startsWith("### ") -> Text(raw.removePrefix("### ").trim(), color = navy,
                        fontSize = 18.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(top = 8.dp))
                    // After "> " is removed, one "*" is stripped from each end only when both are
                    // present, so "> *text*" shows "text" in italics. A line with ">" but no
                    // following space falls through to plain body text.
                    raw.startsWith("> ") -> Text(raw.removePrefix("> ").removeSurrounding("*"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp, lineHeight = 18.sp,
                        fontStyle = FontStyle.Italic,
                        modifier = Modifier.background(MaterialTheme.colorScheme.surface,
                            RoundedCornerShape(10.dp)).padding(12.dp))
                    // Table rows are shown as raw text, pipes included; only their "**" spans are
                    // styled.
                    raw.startsWith("|") -> Text(inline(raw), color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 14.sp, lineHeight = 18.sp)
                    // The "- " marker is replaced by a bullet and two spaces, and inline bold
                    // inside the item is kept.
                    raw.startsWith("- ") -> Text(inline("•  " + raw.removePrefix("- ")),
                        color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, lineHeight = 21.sp)
                    else -> Text(inline(raw), color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 15.sp, lineHeight = 21.sp)
                }
            }
        }
    }
}

/** Блок библиотеки на «Главной»: иконка talk на круглом бейдже 38dp, заголовок,
 *  до трёх статей из assets и ссылка «Все N». */
@Composable
fun LibraryBlock(onOpen: (Article) -> Unit, onAll: () -> Unit) {
    val context = LocalContext.current
    val all = remember { libraryIndex(context) }
    // With no articles the block returns before emitting anything. Otherwise picks keeps the order
    // 07, 16, 13 and skips prefixes that have no file. The first three by name are used only when
    // none of them match, so a single match shows just one row.
    if (all.isEmpty()) return
    // Сначала статьи с префиксами 07, 16, 13; если их нет — первые три.
    val picks = listOf("07-", "16-", "13-").mapNotNull { p -> all.firstOrNull { it.file.startsWith(p) } }
        .ifEmpty { all.take(3) }
    SectionBand(BandTone.PEACH) {
        Row(
            Modifier.fillMaxWidth().padding(start = 12.dp, end = 4.dp, top = 12.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(38.dp).clip(CircleShape).background(Color(0xFFFFB27A)),
                contentAlignment = Alignment.Center,
            ) { MockIconImage(MockIcon.TALK, navy, size = 22.dp) }
            // The weight pushes the "Все" link to the end of the row, and the heading semantics
            // mark this title for accessibility services.
            Text("Почитать", Modifier.weight(1f).semantics { heading() }, color = PairTokens.colors.brandNavy,
                fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            // The link counts every indexed article, not only the rows shown in this block.
            Text("Все ${all.size}", Modifier.clip(RoundedCornerShape(24.dp)).clickable(role = Role.Button, onClick = onAll)
                    .padding(horizontal = 12.dp, vertical = 14.dp),
                color = MaterialTheme.colorScheme.primary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
        // Статьи — плашки ArticleRow прямо на фоне блока.
        Column(Modifier.padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            picks.forEach { ArticleRow(it, onOpen) }
        }
        Box(Modifier.width(1.dp))
    }
}
