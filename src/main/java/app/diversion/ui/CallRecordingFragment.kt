/*
 * Shows the current call states as a list and adds a dashboard menu item that opens an analytics
 * or recording portal. onCreateView builds the list, the adapter and the empty view, and asks
 * LinkManager for links when the links feature setting is on. onResume starts observing CtiService
 * call states; each emission goes through submitCalls, which copies the list, sorts it, puts a
 * header row first and hands it to the adapter. The menu provider decides visibility from
 * settings, and a tap either requests a resolved link, whose reply reaches the main-looper handler
 * as message 1001, or opens the stored URL directly.
 */
package app.diversion.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.evrizo.mobile.android.AppSettings
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.rx.services.cti.model.CTICallStateDTO
import com.evrizo.mobile.android.rx.services.externallinks.model.ExternalLink
import com.evrizo.mobile.android.rx.services.externallinks.model.ExternalLinksIds

import app.cti.recording.CallRecordingListener

import app.cti.recording.CtiService
import app.cti.recording.RecordingsAdapter

import links.LinkManager

import java.lang.ref.WeakReference
import java.util.Collections

/**
 * As a CallRecordingListener this fragment is handed to the adapter, which is how
 * onCallRecordingUpdated gets called.
 */
class CallRecordingFragment : BaseFragment(), CallRecordingListener {

    private lateinit var viewModel: CallRecordingViewModel
    private lateinit var adapter: RecordingsAdapter
    private lateinit var recordingsRecyclerView: RecyclerView
    private lateinit var emptyView: TextView
    private var rootView: View? = null
    /**
     * Passed to LinkManager; its replies come back on the main thread as messages 1000 and 1001.
     */
    private val handler: Handler = LinkHandler(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.cti_call_recording_fragment, container, false)
        // Scoped to this fragment, so the same view model outlives configuration changes and is
        // shared with the adapter.
        viewModel = ViewModelProvider(this)[CallRecordingViewModel::class.java]

        emptyView = rootView!!.findViewById<TextView>(R.id.empty_view)!!
        recordingsRecyclerView = rootView!!.findViewById<RecyclerView>(R.id.cti_calls_recyclerview)!!

        adapter = RecordingsAdapter(context as Context, viewModel, this)
        recordingsRecyclerView.setAdapter(adapter)
        recordingsRecyclerView.setLayoutManager(LinearLayoutManager(activity))
        recordingsRecyclerView.setItemAnimator(DefaultItemAnimator())

        // Turning off change animations stops the cross-fade when a row is rebound with new data.
        val itemAnimator: SimpleItemAnimator? = recordingsRecyclerView.getItemAnimator() as SimpleItemAnimator?
        itemAnimator!!.supportsChangeAnimations = false

        // The empty text stays until submitCalls receives a non-empty list.
        emptyView.visibility = View.VISIBLE

        // Link ids are fetched up front, and their arrival (message 1000) rebuilds the menu so the
        // dashboard item can appear.
        val isFeatureLinksAPIEnabled = AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureLinksAPI, false)
        if (isFeatureLinksAPIEnabled) {
            LinkManager.requestLinks(handler)
        }

        return rootView
    }

    // A row's recording changed: the list is drawn again from the current call states.
    override fun onCallRecordingUpdated() {
        submitCalls(CtiService.getInstance().callStates.value)
    }

    // 1000: link ids arrived, refresh the menu; 1001: a resolved link to open
    inner class LinkHandler(fragment: CallRecordingFragment) : Handler(Looper.getMainLooper()) {
        /**
         * Messages that arrive after the fragment is gone find a null reference and are ignored.
         */
        private val fragmentRef: WeakReference<CallRecordingFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get()
            if (fragment != null) {
                when (msg.what) {
                    1000 -> {
                        val idWrapper = msg.obj as ExternalLinksIds
                        // Only the menu is rebuilt; onPrepareMenu then reads the link settings
                        // again.
                        activity?.invalidateOptionsMenu()
                    }
                    1001 -> {
                        val link = msg.obj as ExternalLink
                        // startActivity needs the fragment attached to an activity, so a link
                        // resolved after detaching is dropped.
                        if (fragment.isAdded) {
                            fragment.openUrl(link.url)
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Observation starts again on every resume; observeCalls first resets the list and removes
        // earlier observers.
        observeCalls()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view lifecycle and active only while RESUMED, so the item goes away with
        // the view.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onPrepareMenu(menu: Menu) {
                super.onPrepareMenu(menu)
                val dashItem = menu.findItem(R.id.menu_dashboard)
                var visible = false
                if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureLinksAPI, false)) {
                    val analyticsUcLink: String? = AppSettings.getInstance()
                        .getString(AppSettings.SettingKey.LINK_UC_ANALYTICS, null)
                    val recordingPortalLink: String? = AppSettings.getInstance()
                        .getString(AppSettings.SettingKey.LINK_RECORDING_PORTAL, null)
                    // Shown when at least one link is set, e.g. empty portal link and set
                    // analytics link gives true.
                    visible = !(analyticsUcLink.isNullOrEmpty() && recordingPortalLink.isNullOrEmpty())
                } else {
                    val analyticsUrl: String? = AppSettings.getInstance()
                        .getString(AppSettings.SettingKey.AnalyticsPortalUrl, null)
                    visible = !analyticsUrl.isNullOrEmpty()
                }
                dashItem.isVisible = visible
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                if (menuItem.itemId == R.id.menu_dashboard) {
                    val isFeatureLinksAPIEnabled = AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureLinksAPI, false)
                    if (isFeatureLinksAPIEnabled) {
                        val analyticsUcLink: String? = AppSettings.getInstance()
                            .getString(AppSettings.SettingKey.LINK_UC_ANALYTICS, null)
                        val recordingPortalLink: String? = AppSettings.getInstance()
                            .getString(AppSettings.SettingKey.LINK_RECORDING_PORTAL, null)

                        // The recording portal wins when both links are set; with neither set the
                        // tap does nothing but is still consumed.
                        if (!TextUtils.isEmpty(recordingPortalLink)) {
                            LinkManager.requestLink(recordingPortalLink, handler)
                        } else if (!TextUtils.isEmpty(analyticsUcLink)) {
                            LinkManager.requestLink(analyticsUcLink, handler)
                        }
                    } else {
                        val analyticsUrl: String? = AppSettings.getInstance()
                            .getString(AppSettings.SettingKey.AnalyticsPortalUrl, null)
                        if (!TextUtils.isEmpty(analyticsUrl)) {
                            // Without the links feature the stored URL is opened as it is, not
                            // resolved through LinkManager.
                            openUrl(analyticsUrl!!)
                        }
                    }
                    // true marks the item as handled; other item ids return false so they can be
                    // handled elsewhere.
                    return true
                }
                return false
            }

            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.call_recording_fragment_menu, menu)
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    private fun observeCalls() {
        // Shows the empty state before the LiveData delivers its current value.
        submitCalls(null)

        val cti: CtiService = CtiService.getInstance()
        val liveData: LiveData<ArrayList<CTICallStateDTO>> = cti.callStates
        // Drops observers this fragment added on an earlier resume, so each emission reaches
        // submitCalls once.
        liveData.removeObservers(this)
        // LiveData delivers its latest value when the fragment becomes active and each change
        // after; a null value leaves the shown list as it is.
        liveData.observe(this) { callStates ->
            if (callStates != null) {
                submitCalls(callStates)
            }
        }
    }

    private fun submitCalls(calls: ArrayList<CTICallStateDTO>?) {
        // A fresh list each time, so sorting and adding the header never change the service's own
        // list.
        val copy = ArrayList<CTICallStateDTO>()
        if (calls != null && calls.size > 0) {
            copy.addAll(calls)
            sortCalls(copy)
            emptyView.visibility = View.GONE
            // contains uses the DTO's equality, so a list that already holds an equal header row
            // gets no second one.
            val headerItem = CTICallStateDTO("header")
            if (!copy.contains(headerItem)) {
                // Index 0 puts the header above the sorted calls, e.g. sort indices 3, 1, 2 become
                // header, 3, 2, 1.
                copy.add(0, headerItem)
            }
        } else {
            emptyView.visibility = View.VISIBLE
        }
        // The adapter always gets a list, empty when there are no calls.
        adapter.updateItems(copy)
    }

    // Descending by sort index
    private fun sortCalls(calls: MutableList<CTICallStateDTO>): MutableList<CTICallStateDTO> {
        // Swapping the arguments puts the higher sortIndex first; Collections.sort is stable, so
        // equal indices keep their order.
        Collections.sort(calls) { o1, o2 -> CallStateComparator(o2, o1) }
        return calls
    }

    private fun CallStateComparator(o1: CTICallStateDTO, o2: CTICallStateDTO): Int {
        return o1.sortIndex.compareTo(o2.sortIndex)
    }

    private fun openUrl(url: String) {
        val uri = Uri.parse(url)
        if (uri != null) {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // ACTION_VIEW lets the system pick an app to show the link.
            startActivity(intent)
        }
    }
}
