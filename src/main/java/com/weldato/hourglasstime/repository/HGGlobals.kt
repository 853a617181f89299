/*
 * Holds app-wide state: name and territory display preferences, an end-to-end flag, the current
 * two-factor token as a read-only StateFlow, and a file-backed map tile cache. The token arrives
 * through setTwoFactorToken or an intent extra, and initTileCache builds the cache once on an IO
 * coroutine.
 */
package com.weldato.hourglasstime.repository

import android.content.Intent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.weldato.hourglasstime.models.NameFormat
import com.mayakapps.kache.FileKache
import com.mayakapps.kache.KacheStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

object HGGlobals {
    private val _twoFactorToken = MutableStateFlow("")
    internal val twoFactorToken: StateFlow<String> by lazy { _twoFactorToken.asStateFlow() }
    // used to store the 2fa token passed in through an intent

    var displayNameFormat: NameFormat = NameFormat.Last
    var labelAsPreferredName: Boolean = false
    var territorySortByLocality: Boolean = false
    var territoryAddressEmphasizeName: Boolean = false
    var addressVisits: Boolean = false

    var isE2E = false

    fun setTwoFactorToken(token: String) {
        _twoFactorToken.value = token
    }

    fun handleTwoFactorIntent(intent: Intent?) {
        // A null intent, or one without a "2fa" string extra, leaves the current token unchanged.
        intent?.getStringExtra("2fa")?.let {
            setTwoFactorToken(it)
        }
    }

    /**
     * Assigned on the IO coroutine and read from other threads, so volatile makes the finished
     * cache visible; it stays null until creation succeeds.
     */
    @Volatile
    var tileCache: FileKache? = null
    private var tileCacheStarted = false

    fun initTileCache(dir: String) {
        // Check and set under one lock, so concurrent callers launch at most one creation job.
        synchronized(this) {
            if (tileCache != null || tileCacheStarted)
                return;
            tileCacheStarted = true
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // 128 MiB LRU cache for map tiles
                tileCache = FileKache(dir, 128L * 1024 * 1024) {
                    strategy = KacheStrategy.LRU
                }
            }
            catch (t: Throwable) {
                // Clearing the flag lets a later initTileCache call try again.
                synchronized(this@HGGlobals) { tileCacheStarted = false }
                val fs = FirebaseCrashlytics.getInstance()
                fs.recordException(t)
                Timber.e("unable to create tile cache")
            }
        }
    }
}
