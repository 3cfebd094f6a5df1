package com.evrizo.mobile.android.rx.services.deviceactivation.model

import com.evrizo.mobile.android.rx.services.deviceactivation.DeviceActivationException

/**
 * @class DeviceActivationResult
 * @brief Hasil aktifasi perangkat berisi informasi aktifasi dan hasil aktifasi
 */
data class DeviceActivationResult(val deviceActivationInfo: DeviceActivationInfo?, val deviceActivationException: DeviceActivationException?, val isSuccess: Boolean)
