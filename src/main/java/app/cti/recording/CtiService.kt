package app.cti.recording

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evrizo.mobile.android.ApiUrls
import com.evrizo.mobile.android.AppSettings
import com.evrizo.mobile.android.rx.services.cti.model.CTICallStateDTO
import com.google.gson.Gson
import com.google.gson.JsonParser
import logging.Logger2
import network.HttpClientProvider
import okhttp3.Call
import okhttp3.Request
import java.io.BufferedReader
import java.io.IOException

/**
 * The CTI (V5) call states of the user's devices. While the app is in the foreground it keeps the
 * server's call state event stream (server-sent events, GET <server>/api/call/state/v1/sse/<d>/<u>)
 * open; each event's data is a call state (or a list of them) as JSON. The current calls, by call
 * id, are published through callStates; a call in state TERMINATED leaves the list.
 */
class CtiService private constructor() {

    private val tag = "CtiService"
    private val gson = Gson()
    private val calls = LinkedHashMap<String, CTICallStateDTO>()
    private val liveCallStates = MutableLiveData<ArrayList<CTICallStateDTO>>()
    private var streamCall: Call? = null
    private var streaming = false
    private var streamThread: Thread? = null

    val callStates: LiveData<ArrayList<CTICallStateDTO>>
        get() = liveCallStates

    /**
     * The user config offers CTI V5 (FeatureCTIV5): the stream opens now when the app is in the
     * foreground (otherwise when it comes there).
     */
    fun enableV5() {
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.AppForeground, false)) {
            startCallRecordingSse()
        }
    }

    /**
     * CTI V5 is off: the stream is closed and the list emptied.
     */
    fun disableV5() {
        stopCallRecordingSse()
        synchronized(calls) { calls.clear() }
        liveCallStates.postValue(ArrayList())
    }

    /**
     * Opens the event stream, unless it is open or no server is configured. A dropped stream is
     * opened again after five seconds until stopCallRecordingSse.
     */
    fun startCallRecordingSse() {
        val thread: Thread
        synchronized(this) {
            if (streaming) return
            streaming = true
            thread = Thread({ readStream() }, "cti-sse")
            streamThread = thread
        }
        thread.start()
    }

    fun stopCallRecordingSse() {
        val call: Call?
        synchronized(this) {
            streaming = false
            call = streamCall
            streamCall = null
        }
        call?.cancel()
    }

    private fun isStreaming(): Boolean = synchronized(this) { streaming && streamThread === Thread.currentThread() }

    private fun readStream() {
        while (isStreaming()) {
            val uri = ApiUrls.getCallStateSseUri()
            if (uri == null) {
                Logger2.info(tag, "no call state uri")
                synchronized(this) { if (streamThread === Thread.currentThread()) streaming = false }
                return
            }
            val request = Request.Builder().url(uri.toString()).header("Accept", "text/event-stream").build()
            val call = HttpClientProvider.buildHttpClient().newCall(request)
            synchronized(this) {
                if (!streaming || streamThread !== Thread.currentThread()) return
                streamCall = call
            }
            try {
                call.execute().use { response ->
                    if (!response.isSuccessful) {
                        Logger2.error(tag, "call state stream: " + response.code)
                    } else {
                        response.body?.charStream()?.buffered()?.let { readEvents(it) }
                    }
                }
            } catch (e: IOException) {
                Logger2.debug(tag, "call state stream closed: " + e.message)
            }
            if (isStreaming()) {
                try {
                    Thread.sleep(5000)
                } catch (e: InterruptedException) {
                    return
                }
            }
        }
    }

    // An event is the "data:" lines up to an empty line.
    private fun readEvents(reader: BufferedReader) {
        val data = StringBuilder()
        while (true) {
            val line = reader.readLine() ?: return
            if (line.isEmpty()) {
                if (data.isNotEmpty()) {
                    onEvent(data.toString())
                    data.setLength(0)
                }
            } else if (line.startsWith("data:")) {
                if (data.isNotEmpty()) data.append('\n')
                data.append(line.substring(5).trim())
            }
        }
    }

    private fun onEvent(json: String) {
        try {
            val element = JsonParser.parseString(json)
            val states = if (element.isJsonArray) {
                element.asJsonArray.map { gson.fromJson(it, CTICallStateDTO::class.java) }
            } else {
                listOf(gson.fromJson(element, CTICallStateDTO::class.java))
            }
            val current: ArrayList<CTICallStateDTO>
            synchronized(calls) {
                for (state in states) {
                    if (state.status == CTICallStateDTO.Status.TERMINATED) {
                        calls.remove(state.callId)
                    } else {
                        calls[state.callId] = state
                    }
                }
                current = ArrayList(calls.values)
            }
            liveCallStates.postValue(current)
        } catch (e: RuntimeException) {
            Logger2.error(tag, "bad call state event: " + e.message)
        }
    }

    companion object {
        private var instance: CtiService? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): CtiService {
            return instance ?: CtiService().also { instance = it }
        }
    }
}
