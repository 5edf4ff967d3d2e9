/*
 * The start program (not a test: surefire's normal runs skip it). It runs the app here in its
 * host, Robolectric, starts it as Android does, leaves each start on the screen it opens, prints
 * the texts on it and, where Robolectric's native graphics exist (x86), writes a PNG of it under
 * target/start/. Run: mvn -B -o test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
package ru.ixnorix.pair

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(StartProgram.ByArch::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartProgram {
    /**
     * The starts, as Android makes them. Now: a launcher tap on MainActivity (ACTION_MAIN +
     * CATEGORY_LAUNCHER): it opens the web shell, or with pair.web.shell=false shows the
     * questionnaire. To come here once it compiles: AppActivity (its app link, a widget tap).
     */
    private fun starts(app: Context) = listOf(
        "launcher" to Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java),
    )

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startWithPictures() = start(png = true)

    @Test
    fun start() = start(png = false)

    private fun start(png: Boolean) {
        if (!png) println("[start] no PNG: Robolectric's native graphics runtime has no build for ${System.getProperty("os.arch")}")
        for ((name, intent) in starts(ApplicationProvider.getApplicationContext())) {
            var activity = launch(intent)
            // an activity that hands on and finishes (as MainActivity does) is followed to what it opened
            while (activity.isFinishing) activity = launch(shadowOf(activity).nextStartedActivity ?: break)
            repeat(5) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS) }
            println("[start] $name: ${activity.javaClass.name}")
            // Compose screens: print their semantics texts too (see the build recipe's BuildActivityTest)
            shownTexts(activity.window.decorView).forEach { println("  $it") }
            if (png) {
                val root = activity.window.decorView
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                val file = File("target/start/$name.png").apply { parentFile.mkdirs() }
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("[start] picture: ${file.absolutePath}")
            }
        }
    }

    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().get()

    /** Runs the one start that fits the machine: native graphics exist only for x86. */
    class ByArch(type: Class<*>) : RobolectricTestRunner(type) {
        override fun getChildren(): List<FrameworkMethod> = super.getChildren().filter {
            (it.getAnnotation(GraphicsMode::class.java) != null) == (System.getProperty("os.arch") in setOf("amd64", "x86_64"))
        }
    }
}
