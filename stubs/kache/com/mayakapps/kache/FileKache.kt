// Stand-in for com.mayakapps.kache:file-kache, which no registry reachable here serves. It keeps
// only what the app calls on HGGlobals.tileCache: a file-backed LRU cache of at most maxSize bytes.
package com.mayakapps.kache

import java.io.File
import java.security.MessageDigest

enum class KacheStrategy { LRU }

/**
 * Builds the cache over [directory], keeping entries written there earlier.
 */
@Suppress("FunctionName")
suspend fun FileKache(
    directory: String,
    maxSize: Long,
    configuration: FileKache.Configuration.() -> Unit = {},
): FileKache = FileKache(File(directory), maxSize, FileKache.Configuration().apply(configuration).strategy)

class FileKache internal constructor(
    private val directory: File,
    private val maxSize: Long,
    strategy: KacheStrategy,
) {
    class Configuration {
        var strategy: KacheStrategy = KacheStrategy.LRU
    }

    // file name -> size in bytes, least recently used first
    private val entries = LinkedHashMap<String, Long>(16, 0.75f, strategy == KacheStrategy.LRU)

    init {
        directory.mkdirs()
        directory.listFiles { f -> f.isFile && !f.name.endsWith(TEMP) }
            ?.sortedBy { it.lastModified() }
            ?.forEach { entries[it.name] = it.length() }
        synchronized(entries) { trim() }
    }

    /** The path of the file cached for [key], or null. */
    suspend fun get(key: String): String? = synchronized(entries) {
        val name = fileName(key)
        if (entries[name] != null) File(directory, name).path else null
    }

    /**
     * Lets [creationFunction] write the entry to the path it is given; the entry is kept only
     * when it returns true. Returns the entry's path, or null.
     */
    suspend fun put(key: String, creationFunction: suspend (String) -> Boolean): String? {
        val name = fileName(key)
        val temp = File(directory, name + TEMP)
        if (!creationFunction(temp.path)) {
            temp.delete()
            return null
        }
        val file = File(directory, name)
        synchronized(entries) {
            if (!temp.renameTo(file)) {
                temp.delete()
                return null
            }
            entries[name] = file.length()
            trim()
            return if (entries.containsKey(name)) file.path else null
        }
    }

    suspend fun close() {}

    private fun trim() {
        var size = entries.values.sum()
        val iterator = entries.entries.iterator()
        while (size > maxSize && iterator.hasNext()) {
            val eldest = iterator.next()
            File(directory, eldest.key).delete()
            size -= eldest.value
            iterator.remove()
        }
    }

    private fun fileName(key: String): String =
        MessageDigest.getInstance("SHA-256").digest(key.toByteArray()).joinToString("") { "%02x".format(it) }

    private companion object {
        const val TEMP = ".tmp"
    }
}
