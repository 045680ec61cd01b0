/*
 * Compares dot-separated numeric versions part by part to tell whether latest is newer.
 */
package app.location.util

object VersionChecker {
    /**
     * Only the parts of latest are walked, so extra parts in version are ignored: 1.2.3 against
     * 1.3 returns true at the second part, and 1.2.5 against 1.2 returns false.
     */
    fun isNewerVersion(version: String?, latest: String): Boolean {
        if (version == null) return false

        val currentParts = version.split("\\.".toRegex()).toTypedArray()
        val latestParts = latest.split("\\.".toRegex()).toTypedArray()

        for (i in latestParts.indices) {
            // A part missing from the shorter version counts as 0
            val currentNum = if (i < currentParts.size) currentParts[i].toInt() else 0
            val latestNum = latestParts[i].toInt()

            if (latestNum > currentNum) return true
            if (latestNum < currentNum) return false
        }
        return false
    }
}
