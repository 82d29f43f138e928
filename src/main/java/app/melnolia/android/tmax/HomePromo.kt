package app.melnolia.android.tmax

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import app.melnolia.core.AppInfo
import app.melnolia.core.Logger
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

/**
 * Annonce promotionnelle pour l'écran d'accueil, lue depuis un
 * petit JSON servi par [API]. L'app n'en retient que le texte,
 * une description, un lien https et éventuellement une image.
 *
 * Robustesse : le travail réseau tourne en fond et toute erreur
 * y est seulement journalisée. Hors ligne, serveur en panne ou
 * JSON inattendu → la dernière annonce connue reste affichée.
 */
object HomePromo {
  private const val API = "https://stats.example/api/app.php"

  // Préférences privées : on y garde la dernière annonce connue
  // pour l'afficher même hors ligne.
  private const val PREFS = "tmax_home_promo"

  /** Annonce à afficher. */
  data class Promo(
    val id: String,
    val title: String,
    val description: String,
    val url: String,
    val imagePath: String?,
  )

  /** Annonce courante pour l'interface (mise à jour en fond), ou null. */
  val current = MutableStateFlow<Promo?>(null)

  /**
   * Affiche la dernière annonce connue et lance le
   * rafraîchissement de fond. L'installation n'est comptée
   * qu'UNE fois grâce au drapeau local.
   */
  fun refresh(ctx: Context) {
    val app = ctx.applicationContext
    /**
     * The cached promo appears at once, before any network work. The application context is kept
     * because the thread can outlive the caller.
     */
    current.value = load(app)
    background {
      // Une installation par téléphone : le drapeau n'est posé
      // que si l'appel a abouti, pour ne pas perdre la première
      // au réseau coupé.
      val prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      if (!prefs.getBoolean("install_sent", false) && get("installation") != null) {
        prefs.edit().putBoolean("install_sent", true).apply()
      }
      // A null reply (offline, timeout or non-200) returns here before save, so the cached promo
      // and current stay as they were. Only a server that answers can clear the banner.
      val json = get("ouverture") ?: return@background
      // A malformed body makes JSONObject throw; background catches it, so nothing is saved and
      // the last promo stays.
      val fresh = parse(json)?.let { withImage(app, it.first, it.second) }
      save(app, fresh) // peut rester null : bandeau caché
      current.value = fresh
      Logger.d("tmax promo: ${fresh?.id ?: "none"}")
    }
  }

  /** Envoie un événement de statistiques. Best-effort. */
  fun event(name: String, vararg extra: Pair<String, String>) {
    background { get(name, *extra) }
  }

  /**
   * Ouvre l'annonce dans le navigateur et compte le clic.
   */
  fun open(ctx: Context, p: Promo) {
    event("clic", "id" to p.id)
    try {
      ctx.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse(p.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (_: Throwable) {
      // Aucun navigateur disponible : on ignore
    }
  }

  /** Tâche de fond jetable : les erreurs sont seulement
   *  journalisées, l'app ne plante jamais pour ça. */
  private fun background(block: () -> Unit) {
    Thread {
      try {
        block()
      } catch (e: Throwable) {
        Logger.d("tmax promo: ${e.javaClass.simpleName}")
      }
    }.apply { isDaemon = true; name = "navi-stats" }.start()
  }

  /** GET minuscule (timeouts courts ; l'accueil ne doit jamais
   *  traîner à cause de l'annonce). */
  private fun get(event: String, vararg extra: Pair<String, String>): String? {
    var conn: HttpURLConnection? = null
    return try {
      // Only values are URL-encoded, not keys, e.g. "e=clic&v=0.3.0-alpha&id=a%20b".
      val params = (listOf("e" to event, "v" to AppInfo.VERSION) + extra)
        .joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, "UTF-8")}" }
      conn = (URL("$API?$params").openConnection() as HttpURLConnection).apply {
        connectTimeout = 5000
        readTimeout = 5000
        useCaches = false
      }
      if (conn.responseCode != 200) null
      else conn.inputStream.bufferedReader().use { it.readText() }
    } catch (e: Throwable) {
      null // réseau coupé / serveur KO : repli silencieux
    } finally {
      conn?.disconnect()
    }
  }

  /** JSON → Promo et URL d'image, ou null si bandeau caché
   *  (inactif, rien à montrer, ou lien non https : on ne relaie
   *  JAMAIS autre chose qu'un lien https). L'image n'est pas
   *  téléchargée ici. */
  internal fun parse(json: String): Pair<Promo, String?>? {
    val o = JSONObject(json)
    if (!o.optBoolean("actif", false)) return null
    // "texte" is used only when "titre" is blank. The title is trimmed and then cut, so 75
    // characters keep the first 60.
    val title = (o.optString("titre").ifBlank { o.optString("texte") })
      .trim().take(60)
    val url = o.optString("url").trim()
    if (title.isEmpty() || !url.startsWith("https://")) return null
    val image = o.optString("image").trim().takeIf { it.startsWith("https://") }
    return Pair(
      Promo(
        o.optString("id").take(16),
        title,
        o.optString("description").trim().take(140),
        url,
        null,
      ), image)
  }

  /** Récupère l'illustration (≤ 2 Mo annoncés) dans un fichier
   *  local ; nom stable par URL, les anciens sont purgés. */
  private fun withImage(ctx: Context, p: Promo, imageUrl: String?): Promo {
    if (imageUrl == null) return p
    // The same URL always maps to the same name, for example a hashCode of -1 gives
    // "annonce-ffffffff.img".
    val file = File(ctx.filesDir, "annonce-${imageUrl.hashCode().toUInt().toString(16)}.img")
    if (file.exists()) return p.copy(imagePath = file.path)
    // This runs only when a new URL needs downloading. It also removes leftover ".tmp" files, so
    // one image is kept at a time.
    ctx.filesDir.listFiles { f -> f.name.startsWith("annonce-") }?.forEach { it.delete() }
    val conn = URL(imageUrl).openConnection() as HttpURLConnection
    conn.connectTimeout = 5000
    conn.readTimeout = 8000
    return try {
      // Only a declared length is limited. contentLength is -1 when the header is absent.
      if (conn.responseCode != 200 || conn.contentLength > 2_000_000) p
      else {
        val tmp = File(file.path + ".tmp")
        conn.inputStream.use { inp -> tmp.outputStream().use { out -> inp.copyTo(out) } }
        // The decode check runs before the rename. A non-image therefore never gets the stable
        // name, which the exists() check would otherwise reuse on every later refresh.
        if (BitmapFactory.decodeFile(tmp.path) == null) {
          tmp.delete()
          p
        } else {
          tmp.renameTo(file)
          p.copy(imagePath = file.path)
        }
      }
    } finally {
      conn.disconnect()
    }
  }

  private fun save(ctx: Context, p: Promo?) {
    val e = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
    if (p == null) e.remove("id").remove("text").remove("desc").remove("url").remove("img")
    else e.putString("id", p.id).putString("text", p.title)
      .putString("desc", p.description).putString("url", p.url)
      .putString("img", p.imagePath)
    e.apply()
  }

  private fun load(ctx: Context): Promo? {
    val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    // Both text and url are required, which matches save removing every key together.
    val title = prefs.getString("text", null) ?: return null
    val url = prefs.getString("url", null) ?: return null
    val img = prefs.getString("img", null)
    return Promo(
      prefs.getString("id", "") ?: "",
      title,
      prefs.getString("desc", "") ?: "",
      url,
      img?.takeIf { File(it).exists() },
    )
  }
}
