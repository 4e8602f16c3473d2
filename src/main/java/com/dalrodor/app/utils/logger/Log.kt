package com.dalrodor.app.utils.logger

/**
 * The app's logger; every call writes to android.util.Log. Messages may be null.
 */
object Log {
    /**
     * Used only by e(msg). The other methods take the caller's tag.
     */
    private const val TAG = "DalroDor"

    fun e(msg: String?) {
        // The string template turns a null message into the text "null", so android.util.Log
        // always receives a string.
        android.util.Log.e(TAG, "$msg")
    }

    fun e(tag: String, msg: String?) {
        android.util.Log.e(tag, "$msg")
    }

    fun i(tag: String, msg: String?) {
        android.util.Log.i(tag, "$msg")
    }

    fun oldLog(tag: String, msg: String?) {
        android.util.Log.d(tag, "$msg")
    }
}
