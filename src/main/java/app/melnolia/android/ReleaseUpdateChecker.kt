package app.melnolia.android

import app.melnolia.core.AppInfo
import app.melnolia.core.SemVer
import app.melnolia.core.UpdateChecker
import app.melnolia.core.UpdateInfo
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * Reads the releases feed of [AppInfo.REPO] at [baseUrl] (newest first) and reports the newest
 * release when [SemVer] finds it newer. Offline or an unexpected reply gives null.
 */
class ReleaseUpdateChecker(private val baseUrl: String = "https://api.github.com") : UpdateChecker {
    override suspend fun newerThan(currentVersion: String): UpdateInfo? = withContext(Dispatchers.IO) {
        runCatching {
            val conn = URL("$baseUrl/repos/${AppInfo.REPO}/releases").openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            try {
                val newest = JSONArray(conn.inputStream.bufferedReader().use { it.readText() }).getJSONObject(0)
                val tag = newest.getString("tag_name")
                if (!SemVer.isNewer(tag, currentVersion)) null
                else UpdateInfo(tag.removePrefix("v"), newest.optString("body"), newest.getString("html_url"))
            } finally {
                conn.disconnect()
            }
        }.getOrNull()
    }
}
