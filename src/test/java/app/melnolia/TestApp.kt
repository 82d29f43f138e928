package app.melnolia

import android.os.Looper
import app.melnolia.android.MelnoliaApp
import java.lang.reflect.Method
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication

/**
 * The app under test (robolectric.properties). After each test the main looper runs what is still
 * queued: Compose's dispatcher is one per process, and a callback of its that Robolectric's reset
 * drops would leave it waiting for good, so that the next tests' coroutines never resume.
 */
class TestApp : MelnoliaApp(), TestLifecycleApplication {
    override fun beforeTest(method: Method) {}
    override fun prepareTest(test: Any) {}
    override fun afterTest(method: Method) {
        shadowOf(Looper.getMainLooper()).idle()
    }
}
