/*
 * Keeps each value with the time it was put. Expiry is checked only when a key is read, so old
 * entries linger until read or cleared.
 */
package com.melranor.utils.cache

/**
 * Values kept for lifetime seconds after they were put.
 */
class TimedCache<T>(private val lifetime: Int) {
    private val entries = HashMap<String?, Pair<Long, T>>()

    @Synchronized
    fun fetchFromCache(key: String): T? {
        val entry = entries[key] ?: return null
        // Lifetime in seconds against milliseconds: with 60, an entry older than 60000 ms is
        // removed and reads as missing.
        if (System.currentTimeMillis() - entry.first > lifetime * 1000L) {
            entries.remove(key)
            return null
        }
        return entry.second
    }

    @Synchronized
    fun putToCache(key: String?, value: T) {
        entries[key] = Pair(System.currentTimeMillis(), value)
    }

    @Synchronized
    fun clear() {
        entries.clear()
    }
}
