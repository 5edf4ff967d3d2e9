package ru.ixnorix.pair

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * The questionnaire jobs through MainActivity with the web shell off. BuildConfig reads
 * `pair.web.shell` once per class loader: the extra instrumented package gives these tests a
 * sandbox of their own, so the setting is read here while it says false.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ru.ixnorix.pair.questionnaire"])
class PairFlowTest {
    private lateinit var root: RootForTest

    companion object {
        // Runs before the application (whose start reads BuildConfig) is made.
        @BeforeClass @JvmStatic fun shellOff() { System.setProperty("pair.web.shell", "false") }
        @AfterClass @JvmStatic fun shellDefault() { System.clearProperty("pair.web.shell") }
    }

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        root = checkNotNull(composeRoot(activity.window.decorView)) { "finishing=${activity.isFinishing}" }
        return activity
    }

    private fun composeRoot(v: View): RootForTest? {
        if (v is RootForTest) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) composeRoot(v.getChildAt(i))?.let { return it }
        return null
    }

    private fun nodes(r: RootForTest = root, merged: Boolean = false): List<SemanticsNode> {
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return all(if (merged) r.semanticsOwner.rootSemanticsNode else r.semanticsOwner.unmergedRootSemanticsNode)
    }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)))
            .map { it.text }

    private fun texts(r: RootForTest = root) = nodes(r).flatMap { it.texts() }

    /** Runs the main looper (and its clock) until [text] shows, while network calls finish on their threads. */
    private fun waitFor(text: String, r: RootForTest = root) {
        repeat(300) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            if (texts(r).any { it.contains(text) }) return
            Thread.sleep(10)
        }
        throw AssertionError("no \"$text\" in ${texts(r)}")
    }

    private fun click(label: String, index: Int = 0, r: RootForTest = root) {
        val node = nodes(r, merged = true).filter { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null && n.texts().any { it == label }
        }[index]
        node.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
    }

    private fun type(label: String, value: String) {
        nodes(merged = true).first { n -> n.config.getOrNull(SemanticsActions.SetText) != null && n.texts().contains(label) }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
    }

    @Test
    fun unreachableServerShowsErrorWithRetryAndHome() {
        System.setProperty("pair.api.url", "https://127.0.0.1:1")
        try {
            start()
            waitFor("Пройти самому")
            type("Код пары", "ab-12")
            waitFor("Нужно ввести все 6 символов")
            assertTrue(texts().contains("AB12"))
            click("Пройти самому")
            waitFor("Не удалось проверить вход")
            click("Повторить")
            waitFor("Не удалось проверить вход")
            click("На главную")
            waitFor("Создать пару")
        } finally {
            System.clearProperty("pair.api.url")
        }
    }
}
