/*
 * Builds the list shown by a rooms screen. loadData wraps every chat, looks up contact details for
 * individual chats, merges them back and sorts the rooms by sortTime, newest first.
 * loadRemoteEntries then, depending on feature settings, puts conferences or calendar events that
 * start within ten minutes (or have already started) in front of the rooms. publishResults stores
 * the list and posts it, filtered if a filter is set. The loading flag and pendingReloads counter
 * allow only one load at a time: a request made during a load is remembered and replayed once
 * after publishResults clears the flag, while filter changes re-filter allWrappers in memory
 * without reloading.
 */
package app.event.ui

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.chat.settings.BelrazoHelper
import app.events.EventsManager
import app.task.AsyncExecutor
import calendar.events.EventUtils
import com.evrizo.engine.sdk.async.AsyncCompletion
import com.evrizo.engine.sdk.async.AsyncResult
import com.evrizo.engine.sdk.async.AuthorizationException
import com.evrizo.engine.sdk.conference.Conference
import com.evrizo.mobile.android.AppSettings
import com.evrizo.mobile.android.EvrizoApplication
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO
import com.evrizo.mobile.android.rx.services.events.model.Event
import com.evrizo.mobile.android.rx.services.events.model.EventsList
import com.evrizo.mobile.android.ui.adapter.EventView
import contacts.ContactInfoManager
import app.diversion.ui.RoomsFragment.FilterType
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import meetings.ListItem
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

class ConferenceTieBreakComparator
/**
 * Initializes conference tie-break comparator.
 *
 * @param comparator primary comparator
 */
    (private val comparator: Comparator<ListItem>) : Comparator<ListItem> {
    /**
     * Compares by time, then by title.
     *
     * @param left item
     * @param right item
     * @return time order, or title order on a tie
     */
    override fun compare(left: ListItem, right: ListItem): Int {
        // The wrapped comparator decides first, and titles break only its ties; compareValues
        // ranks a null title before any non-null one.
        val timeOrder = comparator.compare(left, right)
        return if (timeOrder == 0) {
            compareValues(left.title, right.title)
        } else timeOrder
    }
}

class ConferenceStartComparator : Comparator<ListItem> {
    override fun compare(left: ListItem, right: ListItem): Int {
        // The arguments are swapped to give descending order: a 10:00 start sorts before 9:00
        // because compareValues(9:00, 10:00) is negative. A missing conference or startTime counts
        // as smallest, so after the swap such items sort last.
        return compareValues(
            right.conference?.startTime,
            left.conference?.startTime
        )
    }
}

class EventTieBreakComparator(private val comparator: Comparator<ListItem>) : Comparator<ListItem> {
    override fun compare(left: ListItem, right: ListItem): Int {
        // Same scheme as the conference tie-break: time order from the wrapped comparator, then
        // title when the times are equal.
        val timeOrder = comparator.compare(left, right)
        return if (timeOrder == 0) {
            compareValues(left.title, right.title)
        } else timeOrder
    }
}

class EventTimeComparator : Comparator<ListItem> {
    override fun compare(left: ListItem, right: ListItem): Int {
        // Descending by start millis, so later events come first; an item without an event or date
        // compares as smallest and so sorts last.
        return compareValues(
            right.event?.startDate?.time,
            left.event?.startDate?.time
        )
    }
}

/**
 * Error handler for the contact merge stream: it logs the throwable and returns Observable.empty() in its
 * place.
 */
object EmptyErrorFunction : Function<Throwable, ObservableSource<out List<ListItem>>> {
    override fun apply(throwable: Throwable): ObservableSource<out List<ListItem>> {
        // Returning an empty source ends the zip stream without an item, so the defaultIfEmpty
        // step downstream emits the plain room list and loading can still finish.
        Logger2.error("Ignoring error cleaning up idle connections.", throwable.toString())
        return Observable.empty()
    }
}

/**
 * Acts as the zip combiner. Each element of objects is the ContactDTO emitted by one contact
 * lookup. Every room whose non-empty id equals a contact's id is bound to that contact, and every
 * room is returned in its original order, matched or not.
 */
class ContactMergeFunction(private val rooms: ArrayList<ListItem>) : Function<Array<Any>, List<ListItem>> {
    override fun apply(objects: Array<Any>): List<ListItem> {
        val size = objects.size
        val users = arrayOfNulls<ContactDTO>(size)
        val result = ArrayList<ListItem>(rooms.size)
        for (itemIndex in rooms.indices) {
            val wrapper = rooms[itemIndex]
            for (i in 0 until size) {
                val contact: ContactDTO = objects[i] as ContactDTO
                // The emptiness check keeps rooms with a null or empty id from matching a contact
                // whose id is also empty. Each room is compared with every contact.
                if (!TextUtils.isEmpty(wrapper.id) && TextUtils.equals(wrapper.id, contact.id)) {
                    wrapper.bindContact(contact)
                }
            }
            result.add(wrapper)
        }
        return result
    }
}

class DescendingRoomOrderComparator : Comparator<ListItem> {
    override fun compare(left: ListItem, right: ListItem): Int {
        // Swapped arguments give newest-first order: sortTime 200 sorts before 100.
        return compareValues(right.sortTime, left.sortTime)
    }
}

class DescendingWrapperOrderComparator : Comparator<ListItem> {
    override fun compare(left: ListItem, right: ListItem): Int {
        return compareValues(right.sortTime, left.sortTime)
    }
}

class MiteamViewModel(application: Application) : AndroidViewModel(application) {

    private val logTag = "MiTeamViewModel"

    /**
     * Stays null until liveWrappers is first read, and while it is null nothing is posted or
     * reloaded.
     */
    private var liveData: MutableLiveData<ArrayList<ListItem>>? = null

    /**
     * Only whether this is above zero matters: flushPendingReload turns any number of queued
     * requests into a single reload.
     */
    private var pendingReloads = 0
    private var lastLoadTime: Long = 0
    /**
     * Set when a load starts and cleared only by publishResults at the end of a load, not by a
     * filter re-publish.
     */
    private var loading = false
    var filter = FilterType.ALL
        private set
    /**
     * allWrappers keeps the last complete list from a load, and displayedWrappers keeps whatever
     * list was last published, filtered or not.
     */
    private var displayedWrappers: List<ListItem> = ArrayList()
    private var allWrappers: ArrayList<ListItem> = ArrayList()

    private fun filteredRooms(): ArrayList<ListItem> {
        val ret: ArrayList<ListItem> = ArrayList()
        // Pinned items pass every filter. ALL returns allWrappers itself rather than a copy and
        // leaves displayedWrappers unchanged; with no data loaded, it returns the new empty list.
        when (filter) {
            FilterType.CHATS -> {
                allWrappers.forEach { wrapper ->
                    if (!wrapper.isMeeting || wrapper.isPinned) {
                        ret.add(wrapper)
                    }
                }
                displayedWrappers = ret
                return ret
            }
            FilterType.UNREAD -> {
                allWrappers.forEach { wrapper ->
                    if (wrapper.unreadCount > 0 || wrapper.isMentioned || wrapper.isActive || wrapper.isPinned) {
                        ret.add(wrapper)
                    }
                }
                displayedWrappers = ret
                return ret
            }
            FilterType.STREAMS -> {
                allWrappers.forEach { wrapper ->
                    if (wrapper.isMeeting || wrapper.isActive || wrapper.isMentioned || wrapper.isPinned) {
                        ret.add(wrapper)
                    }
                }
                displayedWrappers = ret
                return ret
            }
            FilterType.FAVOURITES -> {
                allWrappers.forEach { wrapper ->
                    if (wrapper.isFavorite || wrapper.isPinned) {
                        ret.add(wrapper)
                    }
                }
                displayedWrappers = ret
                return ret
            }
            FilterType.ALL -> {
                if (allWrappers.isNotEmpty()) {
                    return allWrappers
                }
            }
            else -> {}
        }
        return ret
    }

    /**
     * A reload runs whenever the check reports enhanced conferences as enabled; this is registered
     * after a conference request fails authorization.
     */
    private fun registerConferenceListener() {
        EventUtils.checkEnhancedConferences { enabled ->
            if (enabled) {
                loadData()
            }
        }
    }

    private fun toConferenceWrappers(conferences: List<Conference>?): ArrayList<ListItem> {
        val wrappers: ArrayList<ListItem> = ArrayList()
        if (conferences != null && conferences.isNotEmpty()) {
            for (conference in conferences) {
                // Ten minutes is 600000 ms, so a conference starting at 12:00 is kept from 11:50
                // on, and one that has already started is always kept. Inserting at index 0
                // reverses the input order, but the caller sorts the result anyway.
                val startTime = conference.startTime.time - 10 * 60 * 1000
                val isTenMinutesBeforeStart = startTime <= System.currentTimeMillis()
                if (isTenMinutesBeforeStart) {
                    wrappers.add(0, ListItem.create(conference))
                }
            }
        }
        return wrappers
    }

    private fun toEventWrappers(events: List<EventView>?): ArrayList<ListItem> {
        val wrappers: ArrayList<ListItem> = ArrayList()
        if (events != null && events.isNotEmpty()) {
            for (event in events) {
                // Same ten-minute window, measured from the event occurrence's startDate.
                val startTime = event.startDate.time - 10 * 60 * 1000
                val isTenMinutesBeforeStart = startTime <= System.currentTimeMillis()
                if (isTenMinutesBeforeStart) {
                    wrappers.add(0, ListItem.create(event))
                }
            }
        }
        return wrappers
    }

    private val hasActiveObservers: Boolean
        get() = liveData != null && liveData!!.hasActiveObservers()

    /**
     * The counter is reset before the reload so queued requests collapse into one. If no observer
     * is active, they are dropped.
     */
    private fun flushPendingReload() {
        if (pendingReloads > 0) {
            pendingReloads = 0
            if (hasActiveObservers) {
                loadData()
            }
        }
    }

    /**
     * Synchronized on the ViewModel, as publishResults is, so checking and setting loading cannot
     * interleave with its reset.
     */
    @Synchronized
    private fun loadData() {
        if (loading) {
            // A request made during a load is counted only if more than two seconds have passed
            // since lastLoadTime. Because lastLoadTime starts at 0, the first overlapping request
            // counts, and a second one within 2000 ms of it is ignored.
            if (System.currentTimeMillis() - lastLoadTime > TimeUnit.SECONDS.toMillis(2)) {
                lastLoadTime = System.currentTimeMillis()
                pendingReloads++
            }
            return
        } else {
            loading = true
            Logger2.debug(logTag, "loadData start----")
        }
        // One wrapper is made per chat, but a contact observable only per individual chat with a
        // peer id, so there can be fewer observables than rooms.
        val roomsList: ArrayList<ListItem> = ArrayList()
        val observables: MutableList<Observable<ContactDTO>> =
            ArrayList()
        val chats = BelrazoHelper.getInstance(EvrizoApplication.getInstance()).allChats
        if (null != chats) {
            for (chat in chats) {
                val wrapper = ListItem.create(chat)
                var peerId: String? = null
                if (chat.isIndividualChat && chat.individualPeerMember != null) {
                    peerId =
                        chat.individualPeerMember!!.uniqueId
                }
                if (!TextUtils.isEmpty(peerId)) {
                    wrapper.setPeerId(peerId)
                    val contactInfoManager: ContactInfoManager =
                        ContactInfoManager.getInstance(
                            EvrizoApplication.getInstance()
                        )
                    val observable: Observable<ContactDTO> = contactInfoManager.getContact(peerId!!, false, false)
                    observables.add(observable)
                }
                roomsList.add(wrapper)
            }
        }
        // zip waits for a value from every contact lookup before merging. If a lookup fails, or
        // completes without a value, before anything is emitted, the rooms continue without
        // contact data through defaultIfEmpty.
        if (observables.size > 0) {
            Observable.zip(observables, ContactMergeFunction(roomsList))
                .onErrorResumeNext(EmptyErrorFunction)
                .defaultIfEmpty(roomsList)
                .subscribeOn(Schedulers.io()) // perform computations in a ioScheduler thread
                .observeOn(Schedulers.io()) // observe result in ioScheduler
                .subscribe(object : Observer<List<ListItem>> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onComplete() {}
                    // The merged list holds the same wrapper objects as roomsList; a sorted copy
                    // is passed on so that conferences or events can be inserted into it.
                    override fun onNext(results: List<ListItem>) {
                        val sortedRooms: List<ListItem> = results.sortedWith(
                            DescendingWrapperOrderComparator()
                        )
                        loadRemoteEntries(ArrayList<ListItem>(sortedRooms))
                    }

                    override fun onError(throwable: Throwable) {}
                })
        } else {
            // With no contacts to wait for, sorting and the next step run on the calling thread.
            val sortedRooms = roomsList.sortedWith(
                DescendingRoomOrderComparator()
            )
            loadRemoteEntries(ArrayList(sortedRooms))
        }
    }

    private fun loadRemoteEntries(roomWrappers: ArrayList<ListItem>) {
        // The classical setting is checked first, so when both flags are on, only conferences are
        // requested.
        val clssicalConference = AppSettings.getInstance().getBoolean(
            AppSettings.SettingKey.FeatureConference
            , false
        )
        val enhancedConference =
            AppSettings.getInstance().getBoolean(
                AppSettings.SettingKey.FeatureConferenceEnhanced,
                false
            )
        if (clssicalConference) {
            // Without a session, no conferences are requested and the rooms are published alone.
            if (null != EvrizoApplication.getInstance().mainController.engine) {
                EvrizoApplication.getInstance()
                    .mainController
                    .engine
                    .conferenceService
                    .getConferences(object : AsyncCompletion<List<Conference>> {
                        // On any failure the rooms are still published, which clears loading; only
                        // an authorization failure also registers the conference listener.
                        override fun onFailure(throwable: Throwable) {
                            publishResults(roomWrappers, false)
                            if (throwable is AuthorizationException) {
                                registerConferenceListener()
                            }
                        }

                        override fun onSuccess(result: AsyncResult<List<Conference>>) {
                            // Only conferences inside the ten-minute window remain. They are
                            // sorted latest start first, with titles breaking ties, and go in
                            // front of all rooms.
                            val conferenceWrappers = toConferenceWrappers(result.result)
                            if (!conferenceWrappers.isEmpty()) {
                                val startComparator = ConferenceStartComparator()
                                val sortedWrappers: List<ListItem> = conferenceWrappers.sortedWith(
                                    ConferenceTieBreakComparator(startComparator)
                                )
                                roomWrappers.addAll(0, sortedWrappers)
                            }
                            publishResults(roomWrappers, false)
                        }
                    })
            } else {
                publishResults(roomWrappers, false)
            }
        } else if (enhancedConference) {
            EventsManager.getInstance(EvrizoApplication.getInstance())
                .getEventsList()
                .subscribeOn(Schedulers.io()) // perform computations in a ioScheduler thread
                .observeOn(Schedulers.io()) // observe result in ioScheduler
                .subscribe(object : Observer<EventsList> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onComplete() {}

                    // Each event becomes its next occurrence, and events with none are dropped
                    // before the time window is applied.
                    override fun onNext(eventsList: EventsList) {
                        val events = ArrayList<EventView>()
                        for (event: Event in eventsList.events) {
                            val eventView: EventView? = EventUtils.getNextOccurrence(event)
                            if (null != eventView) {
                                events.add(eventView)
                            }
                        }
                        val eventWrappers = toEventWrappers(events)
                        if (!eventWrappers.isEmpty()) {
                            val startComparator = EventTimeComparator()
                            val sortedWrappers: List<ListItem> =
                                eventWrappers.sortedWith(
                                    EventTieBreakComparator(startComparator)
                                )
                            roomWrappers.addAll(0, sortedWrappers)
                        }
                        publishResults(roomWrappers, false)
                    }

                    // Publishing the rooms on error still ends the load, so queued reloads are not
                    // stuck behind the loading flag.
                    override fun onError(throwable: Throwable) {
                        Logger2.error(logTag, "getEventsList error : " + throwable.message)
                        publishResults(roomWrappers, false)
                    }
                })
        } else {
            publishResults(roomWrappers, false)
        }
    }

    @Synchronized
    private fun publishResults(roomWrappers: ArrayList<ListItem>, postFilter: Boolean) {
        if (roomWrappers.isNotEmpty() && roomWrappers.last().nextToken != null) {
            // Append an empty item when the last entry has a next token.
            roomWrappers.add(ListItem.create(null))
        }
        // allWrappers changes only on full loads, so a filtered view never shrinks the list later
        // filters are built from.
        displayedWrappers = roomWrappers
        if (!postFilter) {
            allWrappers = roomWrappers
        }
        if (hasActiveObservers) {
            Logger2.debug(logTag, "postResults : " + roomWrappers.size)
            // A fresh load under an active filter posts the filtered view, which filteredRooms
            // also stores in displayedWrappers; a postFilter call already carries filtered data
            // and is posted as it is.
            if (filter != FilterType.ALL && !postFilter) {
                liveData!!.postValue(
                    filteredRooms()
                )
            } else {
                liveData!!.postValue(roomWrappers)
            }
        }
        Logger2.debug(logTag, "loadData end----")
        // Only the end of a load clears loading and replays queued reloads; filter re-publishes
        // leave the load state alone.
        if (!postFilter) {
            loading = false
            flushPendingReload()
        }
    }

    val liveWrappers: MutableLiveData<ArrayList<ListItem>>
        get() {
            // The first read creates the LiveData and starts the first load; later reads return
            // the same instance.
            if (liveData == null) {
                liveData = MutableLiveData()
                loadData()
            }
            return liveData!!
        }

    fun refreshData2() {
        Logger2.debug(logTag, "refreshData() ")
        // Reloads only while someone is observing; otherwise the call does nothing.
        if (hasActiveObservers) {
            loadData()
        }
    }

    fun setFilter(newFilter: FilterType) {
        // The filter is stored at once. If nothing has loaded yet, the next load applies it in
        // publishResults; otherwise the list is re-filtered and published through AsyncExecutor.
        filter = newFilter
        if (allWrappers.isNotEmpty()) {
            AsyncExecutor.execute(Runnable { publishResults(filteredRooms(), true) })
        }
    }
}
