package app.melnolia

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Drives Compose screens under Robolectric without the ui-test library: every window's semantics
 * tree (dialogs included) is walked for texts, and clicks and typing go through semantics actions.
 */
object ComposeTestSupport {
    /** Runs the main looper, coroutines and recompositions included, for [ms] of fake time. */
    fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper until [get] gives non-null, for up to twenty seconds of real time. */
    fun <T : Any> await(get: () -> T?): T {
        repeat(400) { idle(50); runCatching(get).getOrNull()?.let { return it }; Thread.sleep(50) }
        error("timed out")
    }

    private fun roots(): List<SemanticsNode> = WindowManagerGlobal.getInstance().windowViews.flatMap { composeRoots(it) }
        .map { it.semanticsOwner.unmergedRootSemanticsNode }

    private fun composeRoots(v: View): List<ViewRootForTest> = when {
        v is ViewRootForTest -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { composeRoots(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    private fun SemanticsNode.text(): String =
        (config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)))
            .joinToString(" ", transform = AnnotatedString::text) + config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().joinToString(" ")

    /** Every text on screen, in tree order. */
    fun texts(): List<String> { idle(); return roots().flatMap { it.all() }.map { it.text() }.filter { it.isNotEmpty() } }

    private fun find(text: String): SemanticsNode =
        roots().flatMap { it.all() }.lastOrNull { it.text() == text }
            ?: roots().flatMap { it.all() }.lastOrNull { text in it.text() }
            ?: error("no \"$text\" on screen: ${texts()}")

    /** Clicks the nearest clickable node holding [text]. */
    fun click(text: String) {
        idle()
        var node: SemanticsNode? = find(text)
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        check(node == null || SemanticsProperties.Disabled !in node.config) { "\"$text\" is disabled" }
        checkNotNull(node?.config?.get(SemanticsActions.OnClick)?.action) { "\"$text\" is not clickable" }()
        idle()
    }

    /** Types [value] into the text field labelled [label]. */
    fun type(label: String, value: String) {
        idle()
        var node: SemanticsNode? = find(label)
        while (node != null && SemanticsActions.SetText !in node.config) node = node.parent
        checkNotNull(node?.config?.get(SemanticsActions.SetText)?.action) { "\"$label\" is no text field" }(AnnotatedString(value))
        idle()
    }
}
