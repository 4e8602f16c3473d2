/*
 * Shows a rate-the-app dialog whose texts, colours, threshold, session count and listeners come
 * from a Builder. The dialog keeps that Builder and reads it in show() and onCreate, so the
 * Builder's setters must run before show(). show() decides whether to appear at all, using a
 * counter and a Never flag in the private "RatingDialog" SharedPreferences file. Those values
 * outlive the dialog, so the count spans app starts. onCreate wires the views, and the first
 * rating change either opens the store page or turns the same views into a feedback form.
 */
package com.dalrodor.app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalrodor.app.R

/**
 * Asks the user to rate the app. A rating at or over the threshold opens the app's store page; a
 * lower one turns the dialog into a feedback form.
 */
class RatingDialog private constructor(private val builder: Builder) : Dialog(builder.context) {

    /**
     * Called on each rating change before the dialog acts on it; thresholdCleared is the same test
     * that chooses the store page over the form.
     */
    interface RatingDialogListener {
        fun onRatingSelected(rating: Float, thresholdCleared: Boolean)
    }

    interface RatingDialogFormListener {
        fun onFormSubmitted(feedback: String)
    }

    /**
     * Shared by show(), which keeps its session counter here, and by the Never button, whose flag
     * stops show() for good.
     */
    private val prefs = context.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rating)
        val title = findViewById<TextView>(R.id.title)
        val ratingBar = findViewById<RatingBar>(R.id.ratingBar)
        val feedback = findViewById<EditText>(R.id.feedback)
        val positive = findViewById<Button>(R.id.positive)
        val negative = findViewById<Button>(R.id.negative)
        title.text = builder.title
        // color() resolves resource ids, so every colour given to the Builder must be a colour
        // resource id such as android.R.color.black, not an ARGB value.
        title.setTextColor(color(builder.titleTextColor))
        ratingBar.progressTintList = ColorStateList.valueOf(color(builder.ratingBarColor))
        positive.text = builder.positiveButtonText
        positive.setTextColor(color(builder.positiveButtonTextColor))
        negative.text = builder.negativeButtonText
        negative.setTextColor(color(builder.negativeButtonTextColor))
        feedback.hint = builder.formHint
        // Before any rating, the positive button only dismisses, and the counter keeps running, so
        // the dialog comes back after another session calls.
        positive.setOnClickListener { dismiss() }
        negative.setOnClickListener {
            // Once this flag is written, every later show() returns at its first line without
            // touching the counter.
            prefs.edit().putBoolean(NEVER, true).apply()
            dismiss()
        }
        // Fires also when code sets the rating, since fromUser is ignored. After the form switch
        // the bar is gone, so it fires no more.
        ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            val thresholdCleared = rating >= builder.threshold
            builder.ratingListener?.onRatingSelected(rating, thresholdCleared)
            // The threshold is inclusive: with threshold 3, a rating of 3.0 opens the store and
            // 2.5 turns to the form.
            if (thresholdCleared) {
                context.startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)))
                dismiss()
            } else {
                // The same dialog becomes the feedback form: Submit on the positive button, Cancel on
                // the negative one.
                title.text = builder.formTitle
                ratingBar.visibility = View.GONE
                feedback.visibility = View.VISIBLE
                positive.text = builder.formSubmitText
                negative.text = builder.formCancelText
                // The rating-stage listeners are replaced, so in form mode the negative button is
                // a plain Cancel that never sets Never.
                positive.setOnClickListener {
                    // Whitespace-only text counts as empty: it puts an error on the field and
                    // leaves the dialog open.
                    val text = feedback.text.toString().trim()
                    if (text.isEmpty()) {
                        feedback.error = context.getString(R.string.feedbackEmpty)
                    } else {
                        builder.formListener?.onFormSubmitted(text)
                        dismiss()
                    }
                }
                negative.setOnClickListener { dismiss() }
            }
        }
    }

    /**
     * Puts the dialog on screen only on every session-th call, counted in SharedPreferences, and
     * never again once the user has chosen Never.
     */
    override fun show() {
        if (prefs.getBoolean(NEVER, false)) return
        // Example with session 5: calls one to four store 1 to 4 and stay hidden, and the fifth
        // reaches 5, stores 0 and shows, so the cycle starts over. With session 1 or less, every
        // call shows.
        val count = prefs.getInt(COUNT, 0) + 1
        prefs.edit().putInt(COUNT, if (count >= builder.session) 0 else count).apply()
        if (count >= builder.session) super.show()
    }

    private fun color(res: Int) = ContextCompat.getColor(context, res)

    /**
     * The setters return the Builder for chaining. By default, session 1 shows on every call and
     * threshold 1 sends any rating of one or more to the store.
     */
    class Builder(internal val context: Context) {
        internal var session = 1
        internal var threshold = 1f
        internal var title: String? = null
        internal var titleTextColor = android.R.color.black
        internal var ratingBarColor = android.R.color.holo_orange_light
        internal var positiveButtonTextColor = android.R.color.black
        internal var negativeButtonTextColor = android.R.color.black
        internal var positiveButtonText: String? = null
        internal var negativeButtonText: String? = null
        internal var formTitle: String? = null
        internal var formHint: String? = null
        internal var formSubmitText: String? = null
        internal var formCancelText: String? = null
        internal var ratingListener: RatingDialogListener? = null
        internal var formListener: RatingDialogFormListener? = null

        fun session(session: Int) = apply { this.session = session }
        fun threshold(threshold: Float) = apply { this.threshold = threshold }
        fun title(title: String) = apply { this.title = title }
        fun titleTextColor(color: Int) = apply { titleTextColor = color }
        fun ratingBarColor(color: Int) = apply { ratingBarColor = color }
        fun positiveButtonTextColor(color: Int) = apply { positiveButtonTextColor = color }
        fun negativeButtonTextColor(color: Int) = apply { negativeButtonTextColor = color }
        fun positiveButtonText(text: String) = apply { positiveButtonText = text }
        fun negativeButtonText(text: String) = apply { negativeButtonText = text }
        fun formTitle(text: String) = apply { formTitle = text }
        fun formHint(text: String) = apply { formHint = text }
        fun formSubmitText(text: String) = apply { formSubmitText = text }
        fun formCancelText(text: String) = apply { formCancelText = text }
        fun onRatingChanged(listener: RatingDialogListener) = apply { ratingListener = listener }
        fun onRatingBarFormSumbit(listener: RatingDialogFormListener) = apply { formListener = listener }
        fun build() = RatingDialog(this)
    }

    private companion object {
        /**
         * Keys in the "RatingDialog" preferences: NEVER holds the Never flag and COUNT the calls
         * since the dialog last showed.
         */
        const val NEVER = "never"
        const val COUNT = "count"
    }
}
