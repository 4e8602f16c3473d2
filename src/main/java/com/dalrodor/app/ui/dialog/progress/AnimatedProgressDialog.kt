package com.dalrodor.app.ui.dialog.progress

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dalrodor.app.R

/**
 * The loading dialog that ProgressD adds: a spinning progress indicator beside the message.
 */
class AnimatedProgressDialog : DialogFragment() {
    /**
     * Read only in onCreateView. setMessage must therefore come before the view is created; later
     * calls do not change the text on screen.
     */
    private var mMessage: String? = null

    /**
     * True while the dialog is on screen.
     */
    val isShowing: Boolean
        get() = dialog?.isShowing == true

    fun setMessage(message: String?) {
        mMessage = message
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because DialogFragment attaches the returned view itself.
        val view = inflater.inflate(R.layout.dialog_progress, container, false)
        view.findViewById<TextView>(R.id.message).text = mMessage
        return view
    }
}
