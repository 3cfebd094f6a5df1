/*
 * Wraps three DeviceActivationApi calls in LiveData, and each one emits a single
 * DeviceActivationResult. The liveData builder runs on viewModelScope's context, so a call starts
 * once an observer is active and is cancelled when the ViewModel is cleared. Arguments pass
 * straight through in the order received.
 */
package app.event.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import com.evrizo.mobile.android.rx.services.deviceactivation.DeviceActivationApi
import com.evrizo.mobile.android.rx.services.deviceactivation.model.DeviceActivationResult

class GettingStartedViewModel : ViewModel() {

    fun activateDeviceWithPassword(
        host: String, uid: String,
        instanceId: String, deviceType: String, password: String, verificationCode: String
    ): LiveData<DeviceActivationResult> {
        return liveData(viewModelScope.coroutineContext) {
            // Password and verification code are sent together in one activateWithVerificationCode
            // call.
            val result = DeviceActivationApi.activateWithVerificationCode(
                host, uid, instanceId, deviceType, password, verificationCode
            )
            emit(result)
        }
    }

    fun requestActivationCode(
        host: String, uid: String,
        instanceId: String, deviceType: String
    ): LiveData<DeviceActivationResult> {
        return liveData(viewModelScope.coroutineContext) {
            // Calls checkActivationStatus with only host, uid, instance and device type.
            val result = DeviceActivationApi.checkActivationStatus(
                host, uid, instanceId, deviceType
            )

            emit(result)
        }
    }

    fun activateDeviceWithActivationCode(
        host: String, uid: String,
        instanceId: String, deviceType: String, activationCode: String
    ): LiveData<DeviceActivationResult> {
        return liveData(viewModelScope.coroutineContext) {
            // The activation code is passed to DeviceActivationApi.requestActivationCode.
            val result = DeviceActivationApi.requestActivationCode(
                host, uid, instanceId, deviceType, activationCode
            )
            emit(result)
        }
    }
}
