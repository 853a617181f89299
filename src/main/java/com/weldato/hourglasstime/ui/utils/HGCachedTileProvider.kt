/*
 * Serves map tiles from a file cache keyed by tile URL and falls back to the wrapped provider.
 * getTile returns cached bytes if the file changed within 21 days. Otherwise it fetches the tile
 * and stores its bytes in a background coroutine.
 */
package com.weldato.hourglasstime.ui.utils

import android.os.Build
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.weldato.hourglasstime.repository.HGGlobals
import java.io.File
import kotlin.io.path.getLastModifiedTime
import kotlin.time.Clock
import kotlin.time.Duration.Companion.days
import kotlin.time.toJavaInstant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import timber.log.Timber

class HGCachedTileProvider(private val wrappedProvider: HGUrlTileProvider) : TileProvider {
    override fun getTile(x: Int, y: Int, z: Int): Tile? {
        val url = wrappedProvider.getTileUrl(x, y, z).toString()

        try {
            // runBlocking yields a cached Tile or null. A non-null result returns from getTile at
            // once, and null falls through to a fresh fetch.
            runBlocking {
                HGGlobals.tileCache?.get(url)?.let { path ->
                    val file = File(path)
                    // Below API 26 the age check is skipped, so the cache is never read there and
                    // every tile is fetched.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val lastModified = file.toPath().getLastModifiedTime()
                        val threeWeeksAgo = Clock.System.now() - 21.days

                        // Cached tiles older than three weeks are fetched again
                        if (lastModified.toInstant() >= threeWeeksAgo.toJavaInstant()) {
                            return@runBlocking Tile(wrappedProvider.width, wrappedProvider.height, file.readBytes())
                        }
                    }
                }

                return@runBlocking null
            }?.let { tile -> return tile }
        } catch(e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Timber.e(e, "getting cached tile")
        }

        val tile = wrappedProvider.getTile(x, y, z)
        // Only tiles with data are cached. The write is not awaited, so the tile is returned
        // before it is stored.
        tile?.data?.let { data ->
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    HGGlobals.tileCache?.put(url) { path ->
                        File(path).writeBytes(data)
                        true
                    }
                } catch(e: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    Timber.e(e, "putting cached tile")
                }
            }
        }

        return tile
    }
}
