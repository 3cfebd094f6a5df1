package links

import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import app.network.GsonObjectRequest
import app.network.VolleyManager
import com.android.volley.Request
import com.evrizo.mobile.android.ApiUrls
import com.evrizo.mobile.android.AppSettings
import com.evrizo.mobile.android.EvrizoApplication
import com.evrizo.mobile.android.rx.services.externallinks.model.ExternalLink
import com.evrizo.mobile.android.rx.services.externallinks.model.ExternalLinksIds
import logging.Logger2

/**
 * The user's links from the server's links API (ApiUrls.getUserLinksUri): the list of link ids,
 * kept for the settings screens, and one link's address, fetched when it is opened. Results go to
 * the caller's handler: message 1000 with the ExternalLinksIds, 1001 with the ExternalLink. On
 * failure nothing is sent, and the screens keep their fallback links.
 */
object LinkManager {
    private const val TAG = "LinkManager"
    const val MSG_LINKS = 1000
    const val MSG_LINK = 1001

    private var cachedLinks: ExternalLinksIds? = null

    /** The ids of the last successful list, or null before one. */
    fun getCachedLinks(): ExternalLinksIds? = cachedLinks

    /**
     * Fetches the link ids. The ids the app knows are stored in the LINK_* settings (cleared when
     * the list lacks them), then the list goes to the handler, which may be null.
     */
    fun requestLinks(handler: Handler?) {
        val uri = ApiUrls.getUserLinksUri()
        if (uri == null || uri == Uri.EMPTY) {
            return
        }
        val request = GsonObjectRequest(Request.Method.GET, uri.toString(), ExternalLinksIds::class.java,
            { links ->
                if (links != null) {
                    cachedLinks = links
                    store(links)
                    handler?.obtainMessage(MSG_LINKS, links)?.sendToTarget()
                }
            },
            { error -> Logger2.error(TAG, "links: $error") })
        VolleyManager.getInstance(EvrizoApplication.getInstance()).requestQueue.add(request)
    }

    private fun store(links: ExternalLinksIds) {
        val settings = AppSettings.getInstance()
        val ids = links.ids
        settings.setString(AppSettings.SettingKey.LINK_ADMIN_PORTAL, idOrNull(ids, ExternalLinksIds.ADMIN_PORTAL))
        settings.setString(AppSettings.SettingKey.LINK_UC_ANALYTICS, idOrNull(ids, ExternalLinksIds.UC_ANALYTICS))
        settings.setString(AppSettings.SettingKey.LINK_RECORDING_PORTAL, idOrNull(ids, ExternalLinksIds.RECORDING_PORTAL))
    }

    private fun idOrNull(ids: List<String>, id: String): String? = if (ids.contains(id)) id else null

    /** Fetches the address of the link with this id; the ExternalLink goes to the handler. */
    fun requestLink(linkId: String?, handler: Handler?) {
        val base = ApiUrls.getUserLinksUri()
        if (TextUtils.isEmpty(linkId) || base == null || base == Uri.EMPTY) {
            return
        }
        val uri = base.buildUpon().appendPath(linkId).build()
        val request = GsonObjectRequest(Request.Method.GET, uri.toString(), ExternalLink::class.java,
            { link ->
                if (link != null) {
                    handler?.obtainMessage(MSG_LINK, link)?.sendToTarget()
                }
            },
            { error -> Logger2.error(TAG, "link $linkId: $error") })
        VolleyManager.getInstance(EvrizoApplication.getInstance()).requestQueue.add(request)
    }
}
