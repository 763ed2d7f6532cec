/*
 * The id is computed lazily, once per process, with double-checked locking. The volatile field is
 * read without a lock, and only a reader that finds it empty takes the lock and builds the id.
 */
package com.seltalia.gnews.manager

import com.seltalia.gnews.utils.DeviceUuidFactory

/**
 * Holds the device fingerprint id that login and the device report send as "shumeiId".
 * MainActivity calls [init] at start; [shumeiDeviceId] also works before that (it initialises on
 * first read). No fingerprint SDK ships with the app, so the id is the app's own persistent
 * device UUID (DeviceUuidFactory) in compact form: the same on every start of this install.
 */
class ShumeiManager private constructor() {

    @Volatile
    private var deviceId: String? = null

    val shumeiDeviceId: String
        get() = deviceId ?: synchronized(this) { deviceId ?: makeId().also { deviceId = it } }

    fun init() {
        shumeiDeviceId
    }

    /**
     * Removing hyphens turns a 36-character UUID string into 32 hex characters.
     */
    private fun makeId(): String = DeviceUuidFactory().deviceUuid.toString().replace("-", "")

    companion object {
        private val shared by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ShumeiManager() }

        @JvmStatic
        fun getInstance(): ShumeiManager = shared
    }
}
