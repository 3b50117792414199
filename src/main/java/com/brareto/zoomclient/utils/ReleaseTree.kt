/*
 * Sends only warnings, errors and asserts to Logcat, and splits long messages into several lines.
 */
package com.brareto.zoomclient.utils

import android.util.Log

import timber.log.Timber

/**
 * A tree which logs only warnings, errors and asserts.
 */
class ReleaseTree : Timber.Tree() {

    companion object {
        /**
         * Length of each piece that a long message is split into.
         */
        const val MESSAGE_LENGTH = 4000
    }

    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?
    ) {
        if (isLoggable(tag, priority)) {
            // Message is short enough, log it.
            if (message.length < MESSAGE_LENGTH) {
                Log.println(priority, tag, message)
            } else {
                // A 9,000-character message prints as three lines of 4,000, 4,000 and 1,000
                // characters.
                message.chunked(MESSAGE_LENGTH).forEach { Log.println(priority, tag, it) }
            }
        }
    }

    override fun isLoggable(tag: String?, priority: Int): Boolean {
        return when (priority) {
            // Anything below WARN is dropped, and log checks this itself before printing.
            Log.DEBUG, Log.INFO, Log.VERBOSE -> false
            else -> true
        }
    }
}
