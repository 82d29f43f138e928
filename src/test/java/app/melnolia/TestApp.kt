package app.melnolia

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import app.melnolia.android.MelnoliaApp
import java.lang.reflect.Method
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication

/**
 * The app under test (robolectric.properties). Compose's dispatcher is one per process, and a
 * callback of its that Robolectric's reset drops would leave it waiting for good, so that the next
 * tests' coroutines and recompositions never resume. After each test the main looper runs what is
 * still queued; before each test the dispatcher's callback is posted again, for a frame or a
 * resume that a background thread asked for after that.
 */
class TestApp : MelnoliaApp(), TestLifecycleApplication {
    override fun beforeTest(method: Method) {
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        val callback = AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(ui)
        Handler(Looper.getMainLooper()).post(callback as Runnable)
        ui.choreographer.postFrameCallback(callback as Choreographer.FrameCallback)
    }
    override fun prepareTest(test: Any) {}
    override fun afterTest(method: Method) {
        shadowOf(Looper.getMainLooper()).idle()
    }
}
