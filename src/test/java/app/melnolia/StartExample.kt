package app.melnolia

import android.graphics.Bitmap
import android.graphics.Canvas
import app.melnolia.android.AdbBootstrapActivity
import app.melnolia.android.MainActivity
import app.melnolia.stubs.WebStandIn
import app.melnolia.stubs.adb.StandInAdbd
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app here, with Robolectric as its Android host (not a test: surefire's default
 * includes leave it out). Run: mvn test -Dtest=StartExample [-Dexample.screen=bootstrap]
 * It launches MainActivity (or AdbBootstrapActivity), prints the texts on screen and saves a
 * screenshot to target/start-<screen>.png. Stand-ins: the promo server (HTTPS on this machine,
 * its host name mapped to loopback by src/test/resources/hosts) and the phone's adbd.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartExample {
    @Test
    fun start() {
        Robolectric.setupContentProvider(AndroidContextProvider::class.java, "app.melnolia.resources.AndroidContextProvider")
        val promo = WebStandIn(https = true, port = 443, hostName = "stats.example").apply { trustIt() }
        promo.serve("/api/app.php", """{"actif":true,"id":"hello","titre":"Stand-in promo","url":"https://stats.example/"}""")
        val adbd = StandInAdbd(port = 0)
        val screen = System.getProperty("example.screen", "main")
        val activity = if (screen == "bootstrap") AdbBootstrapActivity::class.java else MainActivity::class.java
        val view = Robolectric.buildActivity(activity).setup().get().window.decorView
        ComposeTestSupport.texts().forEach(::println)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start-$screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/start-$screen.png; adbd stand-in on 127.0.0.1:${adbd.port}")
        adbd.close()
        promo.stop()
    }
}
