/*
 * Shows a non-cancelable progress dialog as a fragment over a BaseActivity and hides it again,
 * keeping the dialog, its message and a show counter in this singleton across all callers. showPD
 * stores the message, adds a new dialog on the UI thread and restarts a main-looper timer that
 * dismisses the dialog after MaxTime milliseconds. hidePD, which stopProgressDialog delegates to,
 * dismisses the current dialog and clears the reference.
 */
package com.dalrodor.app.ui.dialog.progress

import android.os.Handler
import android.os.Looper
import com.dalrodor.app.R
import com.dalrodor.app.ui.BaseActivity

object ProgressD {
    /**
     * instance or initialized progress or loading Dialog
     */
    private var mProgressDialog: AnimatedProgressDialog? = null
    /**
     * Timeout in milliseconds, so 10000 dismisses the dialog ten seconds after the latest showPD
     * call.
     */
    private var MaxTime: Int = 10000
    private var mMessage: String? = null
    private var showCount = 0
    /**
     * Bound to the main looper, so the timeout's dismiss runs on the UI thread.
     */
    private val timeout = Handler(Looper.getMainLooper())
    fun showPD(context: BaseActivity, messageRes: Int = R.string.loading) {
        showPD(context, context.resources.getString(messageRes))
    }

    fun showLoading(context: BaseActivity) {
        showPD(context, context.getString(R.string.loading))
    }

    fun showPD(context: BaseActivity?, message: String?) {

        // A second call with the same message while the dialog is up is ignored; a different
        // message dismisses that dialog and adds a new one in its place.
        if (mProgressDialog?.isShowing == true) {
            if (message == mMessage)
                return
            mProgressDialog!!.dismiss()
        }

        mMessage = message

        showCount += 1

        // A null context returns here after mMessage and showCount have already changed, so no
        // dialog is added and no timeout is scheduled.
        context ?: return

        context.runOnUiThread {
            try {
                mProgressDialog = AnimatedProgressDialog()
                mProgressDialog!!.setMessage(mMessage)

                mProgressDialog!!.isCancelable = false
                val transaction = context.supportFragmentManager.beginTransaction()
                transaction.add(mProgressDialog!!, "loading")
                // This commit avoids an exception when the activity has already saved its state,
                // but the added dialog may then be lost if that state is restored.
                transaction.commitAllowingStateLoss()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // dismiss the dialog automatically once MaxTime has passed since the latest show
        timeout.removeCallbacksAndMessages(null)
        timeout.postDelayed(
                {
                    // This acts on whichever dialog is current when the timer fires, so shows at 0
                    // s and 4 s lead to one dismissal at 14 s.
                    if (mProgressDialog?.isShowing == true) {
                        try {
                            mProgressDialog!!.dismiss()
                            mProgressDialog = null
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                },
                MaxTime.toLong()
        )
    }

    /**
     * This dismisses whatever dialog is stored, without checking isShowing or the counter; if
     * dismiss throws, the reference is kept.
     */
    fun hidePD() {
        showCount -= 1

        try {

            if (mProgressDialog != null) {

                mProgressDialog!!.dismiss()
                mProgressDialog = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The result is null after hidePD or after the timeout has dismissed the dialog.
     */
    fun getmProgressDialog(): AnimatedProgressDialog? {
        return mProgressDialog
    }

    fun stopProgressDialog() {
        hidePD()
    }

}
