/*
 * ProfileViewViewModel loads the user's combined contact info and, when the directory-fields
 * feature is on, the directory fields, and exposes both as LiveData. Construction starts both
 * loads and registers an observer on the presence URI, whose changes reload the contact info.
 * refreshData raises a refreshing flag for a fixed 1.5 seconds around new load requests.
 * uploadPhoto sends the bitmap as JPEG bytes. On success it reloads the contact info and notifies
 * the presence URI. onCleared unregisters the observer and drops any pending handler posts.
 */
package app.event.ui

import android.app.Application
import android.database.ContentObserver
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.network.BinaryRequest
import com.android.volley.DefaultRetryPolicy
import com.android.volley.VolleyError
import com.android.volley.NetworkResponse
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.evrizo.mobile.android.ApiUrls
import com.evrizo.mobile.android.AppSettings
import com.evrizo.mobile.android.DirectoryField
import com.evrizo.mobile.android.DirectoryFieldsManager
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.EvrizoApplication
import com.evrizo.mobile.android.providers.ContactsProvider
import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo
import contacts.ContactCombiner
import io.reactivex.schedulers.Schedulers
import callbacks.DirectoryFieldsCallback
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.Logger2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observer
import imaging.BitmapUtils
import io.reactivex.disposables.Disposable

class ProfileViewViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The main looper is used so both onChange and the posted reload run on the main thread, where
     * setValue is allowed.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val observer = object : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            Logger2.log("amk", "onChange Called for presenceObserver")
            // Posting defers the reload to a later main-loop turn. Posts still pending are removed
            // in onCleared.
            handler.post {
                loadContactInfo()
            }
        }
    }

    private val contactInfo = MutableLiveData<CombinedContactInfo>()
    private val directoryFields = MutableLiveData<ArrayList<DirectoryField>>()
    private val refreshing = MutableStateFlow(false)

    init {
        loadContactInfo()
        loadDirectoryFields()
        EvrizoApplication.getInstance()
            .getContentResolver()
            .registerContentObserver(
                ContactsProvider.PERSONAL_PRESENCE_URI,
                true,
                observer
            )
    }

    fun loadContactInfo() {
        // Errors are swallowed, so a failed load leaves the previous contactInfo value in place.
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

    override fun onCleared() {
        EvrizoApplication.getInstance()
            .getContentResolver()
            .unregisterContentObserver(observer)
        // This drops queued reload posts so they do not run after the ViewModel is cleared.
        handler.removeCallbacksAndMessages(null)
        super.onCleared()
    }

    fun getContactInfo(): LiveData<CombinedContactInfo> = contactInfo

    fun getDirectoryFields(): LiveData<ArrayList<DirectoryField>> = directoryFields
    fun getRefreshingFlow(): StateFlow<Boolean> = refreshing.asStateFlow()

    fun refreshData() {
        viewModelScope.launch {
            // The loads are asynchronous and not awaited, so the flag goes back to false after
            // 1500 ms whether or not they have finished.
            refreshing.value = true
            loadContactInfo()
            loadDirectoryFields()
            delay(1500L)
            refreshing.value = false
        }
    }

    private fun loadDirectoryFields() {
        // The flag defaults to false. When it is off, only setDirectoryFields changes
        // directoryFields.
        if (AppSettings.getInstance()
                .getBoolean(AppSettings.SettingKey.FeatureDirectoryFields, false)
        ) {
            DirectoryFieldsManager.getInstance().fetchFields(object : DirectoryFieldsCallback {
                override fun onError(i: Int, errorMessage: String) {
                }

                override fun onSuccess(list: ArrayList<DirectoryField>) {
                    // Failures in onError are ignored, so the field list keeps its last value.
                    directoryFields.setValue(list)
                }
            })
        }
    }

    /**
     * setValue requires the main thread.
     */
    fun setDirectoryFields(list: ArrayList<DirectoryField>) {
        directoryFields.setValue(list)
    }

    private fun getPhotoUri(): Uri? {
        // This appends a "photo" path segment to the user-info URI, or yields null if that URI is
        // unavailable.
        return ApiUrls.getUserInfoUri()?.buildUpon()
            ?.appendPath("photo")
            ?.build()
    }

    fun uploadPhoto(bitmap: Bitmap) {
        val uri: Uri? = getPhotoUri()

        val bytes = BitmapUtils.toByteArray(bitmap)
        val mRequest = BinaryRequest(
            2, uri.toString(), bytes,
            { response -> onPhotoUploaded(this, response) },
            { e -> onUploadError(e) }
        )
        // A 30000 ms timeout, zero retries and a backoff multiplier of 1.0 mean the request is
        // attempted once.
        mRequest.retryPolicy = DefaultRetryPolicy(
            TimeUnit.SECONDS.toMillis(30).toInt(),
            0,
            1.0f
        )
        mRequest.setShouldCache(false)
        mRequest.setContentType("image/jpeg")
        EvrizoApplication.getInstance().serviceHub.requestQueue.add(mRequest)
    }

    companion object {
        private fun onPhotoUploaded(
            w: ProfileViewViewModel,
            response: NetworkResponse,
        ) {
            // The direct reload updates contactInfo. The notifyChange that follows also reaches
            // this ViewModel's own observer, which posts a second reload.
            w.loadContactInfo()
            ApplicationDelegate.getContentResolver()
                .notifyChange(ContactsProvider.PERSONAL_PRESENCE_URI, null)
        }

        private fun onUploadError(e: VolleyError?) {
            // The code is logged as 0 when there is no network response, and the message is empty
            // when the error is null.
            Logger2.logError(
                "ProfileFragment",
                "Error Code : " + (e?.networkResponse?.statusCode ?: 0) + " , " + if (e != null) e.message else ""
            )
            Toast.makeText(
                EvrizoApplication.getInstance(), EvrizoApplication.getInstance()
                    .getString(R.string.failed_to_upload), Toast.LENGTH_SHORT
            ).show()
        }
    }
}
