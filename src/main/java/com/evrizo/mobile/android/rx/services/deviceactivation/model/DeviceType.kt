/*
 * Enumerates four device kinds, each paired with the type string held in type.
 */
package com.evrizo.mobile.android.rx.services.deviceactivation.model

/**
 * @enum DeviceType
 * @brief Tipe perangkat
 */
enum class DeviceType(val type: String) {
    IPAD("MOBILE_IPAD"),
    IPHONE("MOBILE_IPHONE"),
    ANDROID("MOBILE_ANDROID"),
    SOFTPHONE("SOFTPHONE")
}
