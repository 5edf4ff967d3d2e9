package ru.ixnorix.pair.app

import android.content.Intent
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.lifecycle.ViewModelProvider
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import ru.ixnorix.pair.stubs.StubServer
import ru.ixnorix.pair.views

val app: android.app.Application get() = ApplicationProvider.getApplicationContext()

/**
 * AppActivity started as Android starts it, driven through its Compose semantics tree (see the
 * build recipe's BuildActivityTest): texts on screen, taps on clickable nodes, text typed into
 * fields. Waits let the main looper and the calls to the stand-in server (stubs/) run.
 */
class AppDriver(intent: Intent = Intent(app, AppActivity::class.java)) {
    init {
        StubServer.ensureStarted()
        freshStart()
    }
    val controller = Robolectric.buildActivity(AppActivity::class.java, intent).setup()
    val activity: AppActivity get() = controller.get()

    private fun root() = views(activity.window.decorView).filterIsInstance<RootForTest>().first()
    private fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::all)
    private fun labels(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun texts(): List<String> = all(root().semanticsOwner.unmergedRootSemanticsNode).flatMap { labels(it) }

    /** Runs the looper (16 ms frames) and lets network threads work until [done], at most 15 s. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            // Robolectric draws nothing, so Compose's layout pass (which lazy lists compose their items in) is run here.
            root().measureAndLayoutForTest()
            if (done()) return
            check(System.currentTimeMillis() < end) { "no $what; on screen: ${texts()}" }
            Thread.sleep(5)
        }
    }

    fun shows(text: String) = texts().any { text in it }
    fun see(vararg text: String) = text.forEach { t -> waitFor("«$t»") { shows(t) } }

    private fun node(label: String, action: androidx.compose.ui.semantics.SemanticsPropertyKey<*>): SemanticsNode {
        var found: SemanticsNode? = null
        waitFor("«$label» to act on") {
            found = all(root().semanticsOwner.rootSemanticsNode).firstOrNull { n -> n.config.getOrNull(action) != null && label in labels(n) }
            found != null
        }
        return found!!
    }

    fun tap(label: String) { node(label, SemanticsActions.OnClick).config[SemanticsActions.OnClick].action!!.invoke() }
    fun type(label: String, value: String) {
        node(label, SemanticsActions.SetText).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
    }

    fun open(intent: Intent) { controller.newIntent(intent) }

    /**
     * Ends the activity and runs what it left on the main looper. Call it after each test: Compose's
     * one-per-JVM AndroidUiDispatcher otherwise keeps a callback that Robolectric's looper reset
     * drops, and no later test in the JVM recomposes (it stays on its first frame). The view-model
     * factory's one-per-JVM instance is dropped too: it holds the first test's Application, whose
     * preferences the next tests' view models would otherwise share.
     */
    fun close() {
        controller.pause().stop().destroy()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        freshStart()
    }

    /** Undoes what an earlier test left in those two one-per-JVM objects (see [close]). */
    private fun freshStart() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        val stuck = AndroidUiDispatcher::class.java.getDeclaredField("scheduledTrampolineDispatch").apply { isAccessible = true }
        if (stuck.getBoolean(ui)) {
            stuck.setBoolean(ui, false)
            AndroidUiDispatcher::class.java.getDeclaredField("scheduledFrameDispatch").apply { isAccessible = true }.setBoolean(ui, false)
            ui.dispatch(EmptyCoroutineContext, Runnable {})
            ShadowLooper.idleMainLooper()
        }
    }
}
