package com.evrizo.mobile.android.rx.services.deviceactivation.model

/**
 * @class DeviceActivationInfo
 * @brief Informasi aktifasi perangkat berisi userId, domain, ticket, dan baseUrl
 */
data class DeviceActivationInfo(val userId: String, val domain: String, val ticket: String, val baseUrl: String)
