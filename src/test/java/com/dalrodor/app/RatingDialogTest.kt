/*
 * Robolectric tests for the rating dialog as HomeActivity shows it at start. SharedPreferences
 * persist within a test, so repeated startHome() calls advance the dialog's session counter.
 */
package com.dalrodor.app

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.RatingBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RatingDialogTest {

    /**
     * Four starts show nothing and the fifth shows the dialog, which matches a session count of
     * five.
     */
    private fun fifthStart(): Pair<com.dalrodor.app.ui.HomeActivity, Dialog> {
        repeat(4) { startHome() }
        assertNull(ShadowDialog.getLatestDialog())
        val home = startHome()
        return home to ShadowDialog.getLatestDialog()
    }

    @Test
    fun showsOnFifthStartUntilNever() {
        val (_, dialog) = fifthStart()
        assertTrue(dialog.isShowing)
        dialog.findViewById<android.view.View>(R.id.negative).performClick()
        assertFalse(dialog.isShowing)
        // After Never, five more starts create no newer dialog.
        repeat(5) { startHome() }
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun lowRatingSubmitsFeedbackMailButRefusesEmptyText() {
        val (home, dialog) = fifthStart()
        // Setting the rating from code fires the listener, and 2 is below the threshold, so the
        // form opens.
        dialog.findViewById<RatingBar>(R.id.ratingBar).rating = 2f
        val feedback = dialog.findViewById<EditText>(R.id.feedback)
        val submit = dialog.findViewById<android.view.View>(R.id.positive)
        submit.performClick()
        assertNotNull(feedback.error)
        assertTrue(dialog.isShowing)
        feedback.setText("More wind layers")
        submit.performClick()
        assertFalse(dialog.isShowing)
        // HomeActivity's form listener is expected to start a chooser carrying the trimmed
        // feedback.
        assertEquals("More wind layers", home.nextStarted().chosen().getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun highRatingOpensStorePage() {
        val (home, dialog) = fifthStart()
        // 4 clears the threshold, so the dialog closes and the store page opens for the package.
        // Together with 2 failing, this puts the threshold above 2 and at most 4.
        dialog.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        assertFalse(dialog.isShowing)
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.dalrodor.app"), home.nextStarted().data)
    }
}
