package ru.ixnorix.pair.app

import android.content.Intent
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.TimeUnit
import kotlin.coroutines.ContinuationInterceptor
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
        // AndroidViewModelFactory keeps its first Application in a static: one per process on a
        // phone, but each Robolectric test has its own, so the next view model is made for this one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // Compose's main dispatcher is static too and keeps the first test's Choreographer. When a
        // test ends with a frame or a dispatch pending, Robolectric drops the message and the flags
        // that say "scheduled" stay set: no frame would come again. Cleared here, as a new process has them.
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        Choreographer::class.java.getDeclaredField("mFrameScheduled").apply { isAccessible = true }.setBoolean(ui.choreographer, false)
        for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch"))
            AndroidUiDispatcher::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(ui, false)
    }
    val controller = Robolectric.buildActivity(AppActivity::class.java, intent).setup().also { started += it }
    val activity: AppActivity get() = controller.get()

    fun root() = views(activity.window.decorView).filterIsInstance<RootForTest>().first()
    fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::all)
    fun labels(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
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
            check(System.currentTimeMillis() < end) { "no $what; on screen: ${texts()} " + ViewModelProvider(activity)[AppViewModel::class.java].screen.value }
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
     * Ends the activity and lets its last frames run. Call it after each test: Compose's frame
     * dispatcher is static in the sandbox, and an activity left running waits for a frame that the
     * next test never sends.
     */
    fun close() {
        started -= controller
        controller.pause().stop().destroy()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    companion object {
        private val started = mutableListOf<org.robolectric.android.controller.ActivityController<AppActivity>>()

        /** [close] for every activity a test started. */
        fun finish() {
            started.forEach { runCatching { it.pause().stop().destroy() } }
            started.clear()
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
    }
}
