/*
 * PresenceViewModel holds the presence screen state for the signed-in user: combined contact info,
 * a cursor over the personal presence provider URI, the active call diversion and the shortcut
 * list. A ContentObserver registered at construction watches the presence URI. On each change it
 * moves to the main thread, re-queries the cursor and refetches contact info. getRole, getAvatar
 * and getPresenceStatus read the latest contactInfo value synchronously, so they return defaults
 * until fetchContactInfo has delivered a result. The observer is unregistered in onCleared.
 */
package app.event.ui

import android.app.Application
import android.database.ContentObserver
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.evrizo.mobile.android.UserConfigManager
import com.evrizo.mobile.android.AppSettings
import com.evrizo.mobile.android.IllegalRoleIdException
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.Role
import com.evrizo.mobile.android.EvrizoApplication
import com.evrizo.mobile.android.providers.ContactsProvider
import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo
import com.evrizo.mobile.android.rx.services.diversion.model.CallDiversionViewObject
import com.evrizo.mobile.android.rx.services.diversion.model.Diversion
import com.evrizo.mobile.android.rx.services.diversion.model.UserDiversionLineRules
import com.evrizo.mobile.android.rx.services.diversion.model.UserDiversionRules
import com.evrizo.mobile.android.rx.services.shortcuts.model.PresenceListViewType
import com.evrizo.mobile.android.rx.services.shortcuts.model.ShortcutDTO
import contacts.ContactCombiner
import diversion3.DiversionService
import io.reactivex.schedulers.Schedulers
import diversionutils.DiversionLabels
import logging.Logger2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class PresenceViewModel(application: Application) : AndroidViewModel(application) {

    private val contactInfo = MutableLiveData<CombinedContactInfo>()
    /**
     * The block runs only while the LiveData has an active observer, and it emits nothing when the
     * "PRIMARY" lookup returns null.
     */
    private val diversionData: LiveData<Diversion> = liveData {
        DiversionService.getDiversion("PRIMARY")?.let { diversion: Diversion ->
            emit(diversion)
        }
    }

    /**
     * This needs a Looper on the constructing thread, because the non-null assertion throws
     * otherwise. The observer's onChange callbacks are delivered through this handler.
     */
    private val handler = Handler(Looper.myLooper()!!)
    /**
     * This stays null until getCursorData is first called. Until then loadCursor returns early, so
     * presence changes do not trigger a query.
     */
    private var cursorData: MutableLiveData<Cursor>? = null

    private val observer = object : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            Logger2.log("observer", "onChange Called for contentresolver URI");
            // Both reloads run on the main thread, whichever thread the handler delivered the
            // change on.
            EvrizoApplication.runOnMainThread {
                onContactsChanged(this@PresenceViewModel)
                fetchContactInfo()
            }
        }
    }

    init {
        // watch for the contact info change in the contentprovider URI
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.PERSONAL_PRESENCE_URI, true, observer)
    }

    private fun loadCursor() {
        val liveCursor = cursorData ?: return
        // The query runs synchronously on the calling thread. postValue is used so the result can
        // be delivered from any thread.
        val cursor = EvrizoApplication.getInstance().getContentResolver().query(
            ContactsProvider.PERSONAL_PRESENCE_URI,
            null, null, null, null
        )
        liveCursor.postValue(cursor)
    }

    /**
     * Each call builds a new LiveData, and latestValue refers only to that instance's last
     * emission. The checks run in order: no user name gives the bare default; a null number keeps
     * the earlier numbers; a real number gives a single primary line; otherwise the default
     * diversion's labels are used.
     */
    fun getActiveDiversion(): LiveData<CallDiversionViewObject> = liveData(viewModelScope.coroutineContext) {
        val callDiversionViewObject = CallDiversionViewObject(UserDiversionRules.RuleType.CFWD_ALL)

        if (AppSettings.getInstance().hasUserName().not()) {
            emit(callDiversionViewObject)
            return@liveData
        }
        val phoneNumber = DiversionService.queryDiversionNumber()
        if (phoneNumber == null) {
            // keep the numbers of the previously emitted value
            latestValue?.let { previous ->
                callDiversionViewObject.isMultipleLines = previous.isMultipleLines
                callDiversionViewObject.phoneNumberPrimary = previous.phoneNumberPrimary
                callDiversionViewObject.phoneNumberSecondary = previous.phoneNumberSecondary
            }
            emit(callDiversionViewObject)
            return@liveData
        }
        // An empty string or the literal text "null" skips this branch and falls through to the
        // default diversion below.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.equals(phoneNumber, "null")) {
            callDiversionViewObject.phoneNumberPrimary = phoneNumber
            callDiversionViewObject.phoneNumberSecondary = null
            emit(callDiversionViewObject)
            return@liveData
        }

        val diversion = DiversionService.getDefaultDiversion()
        if (diversion != null) {
            // With two line rules this is true; with one or none it is false.
            callDiversionViewObject.isMultipleLines = diversion.userDiversionLineRules.isNotEmpty() && diversion.userDiversionLineRules.size > 1;
            callDiversionViewObject.phoneNumberPrimary =
                DiversionLabels.labelFor(
                    diversion.userDiversionLineRules, UserDiversionLineRules.LineType.PRIMARY,
                    callDiversionViewObject.diversionRoutingRulesType
                )
            callDiversionViewObject.phoneNumberSecondary =
                DiversionLabels.labelFor(
                    diversion.userDiversionLineRules, UserDiversionLineRules.LineType.SECONDARY,
                    callDiversionViewObject.diversionRoutingRulesType
                )
            emit(callDiversionViewObject)
        } else {
            // Without a default diversion, the previous emission is repeated if there is one;
            // otherwise the bare default object is emitted.
            emit(latestValue ?: callDiversionViewObject)
        }
    }

    fun fetchContactInfo() {
        // The user's own address is looked up on the io scheduler and delivered on the main
        // thread. Errors are swallowed, so contactInfo keeps its old value, and the subscription
        // is not kept for disposal.
        ContactCombiner.getCombinedInfo(
            getApplication(),
            AppSettings.getInstance().userAddress, true
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<CombinedContactInfo> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(info: CombinedContactInfo) {
                    contactInfo.setValue(info)
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    fun getContactInfo(): LiveData<CombinedContactInfo> = contactInfo

    fun getRole(): Role {
        // A null or empty role id, or an id that getRoleById rejects, yields a default Role().
        val roleId = contactInfo.value?.contactDTO?.presence?.role;

        if (!roleId.isNullOrEmpty()) {
            return try {
                UserConfigManager.getInstance().getRoleById(roleId)
            } catch (e: IllegalRoleIdException) {
                Role()
            }
        }
        return Role()
    }

    fun getAvatar(): Bitmap? {
        val contactInfo = contactInfo.value ?: return null
        val contact = contactInfo.contactDTO

        return when {
            // An image value of -1 or 0 means there is no avatar. A null contactDTO does not match
            // this check, so the bitmap is returned in that case.
            contact?.image in arrayOf(-1, 0) -> null

            else -> contactInfo.bitmap
        }
    }

    /**
     * The result always begins with the Presence item. If the feature flag is on (it defaults to
     * true), the header, the add-new item and the caller's shortcuts follow.
     */
    fun buildShortcuts(list: ArrayList<ShortcutDTO>?): ArrayList<ShortcutDTO> = arrayListOf<ShortcutDTO>().apply {
        this += ShortcutDTO().apply { viewType = PresenceListViewType.Presence }

        if (AppSettings.getInstance()
                .getBoolean(AppSettings.SettingKey.FeaturePresenceActivity, true)
        ) {
            this += ShortcutDTO().apply {
                name = EvrizoApplication.getInstance().getString(R.string.shortcuts)
                viewType = PresenceListViewType.HeaderTitle
            }

            this += ShortcutDTO().apply { viewType = PresenceListViewType.AddNewShortcut }

            if (!list.isNullOrEmpty()) {
                // This sorts the caller's list in place before it is appended.
                list.sortWith(ShortcutNameComparator())
                this += list
            }
        }
    }

    fun getPresenceStatus(): String? {
        // The method returns "" when no info has loaded yet, but null when the info has no
        // presence note.
        val info = contactInfo.value ?: return ""
        return info.contactDTO?.presence?.note
    }

    fun getCursorData(): MutableLiveData<Cursor> {
        // The first call creates and loads the LiveData. Later calls return the same instance
        // without querying again.
        return cursorData ?: run {
            cursorData = MutableLiveData<Cursor>()
            loadCursor()

            return cursorData!!
        }
    }

    class ShortcutNameComparator : Comparator<ShortcutDTO?> {
        override fun compare(o1: ShortcutDTO?, o2: ShortcutDTO?): Int {
            val c1 = o1?.name
            val c2: String? = o2?.name
            // compareValues orders null names before non-null ones and compares non-null names as
            // strings.
            return compareValues(c1, c2)
        }
    }

    override fun onCleared() {
        super.onCleared()
        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(observer)
    }

    companion object {
        /**
         * This is the observer's entry point for reloading the cursor.
         */
        private fun onContactsChanged(s: PresenceViewModel) {
            s.loadCursor()
        }
    }
}
