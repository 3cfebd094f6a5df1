/*
 * State changes are compared and delivered inside posts to the main looper; connected holds the
 * last state sent, null meaning none. notifyStarted reads the current state and then registers a
 * default-network callback, and notifyStopped unregisters it and clears the manager so the next
 * start can register again.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import listeners.ConnectionListener2
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the app's connection listeners. While the app is in the foreground (between
 * notifyStarted and notifyStopped) it watches the default network and tells every listener, on
 * the main thread, when the connection comes or goes.
 */
class ListenerRegistry {
    private val listeners = CopyOnWriteArrayList<ConnectionListener2>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var connectivityManager: ConnectivityManager? = null
    private var connected: Boolean? = null

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            update(true)
        }

        // Losing one network need not mean offline, so onLost re-reads the active network;
        // onAvailable takes connected as given.
        override fun onLost(network: Network) {
            update(isConnected())
        }
    }

    fun add(listener: ConnectionListener2) {
        listeners.addIfAbsent(listener)
    }

    fun remove(listener: ConnectionListener2) {
        listeners.remove(listener)
    }

    fun notifyStarted(context: Context) {
        // A repeated start without a stop returns here, so the callback is not registered twice.
        if (connectivityManager != null) {
            return
        }
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return
        connectivityManager = manager
        // Reset so the state read at start is sent even if it equals the one last reported before
        // stopping.
        connected = null
        update(isConnected())
        manager.registerDefaultNetworkCallback(networkCallback)
    }

    fun notifyStopped(context: Context) {
        val manager = connectivityManager ?: return
        manager.unregisterNetworkCallback(networkCallback)
        connectivityManager = null
    }

    private fun isConnected(): Boolean {
        val manager = connectivityManager ?: return false
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    // Only a change of state is reported.
    private fun update(nowConnected: Boolean) {
        mainHandler.post {
            // Example: once connected is true, update(true) notifies nobody and update(false)
            // calls onDisconnected on each listener.
            if (connected != nowConnected) {
                connected = nowConnected
                for (listener in listeners) {
                    if (nowConnected) listener.onConnected() else listener.onDisconnected()
                }
            }
        }
    }
}
