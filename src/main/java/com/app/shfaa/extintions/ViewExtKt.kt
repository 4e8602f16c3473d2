/*
 * Extension helpers that show, hide, fade, slide, reveal and resize views, and find children
 * inside a Toolbar. Fade and slide use ObjectAnimators on alpha, x or y, and react to the end of
 * the animation through listeners. The expand and collapse helpers first take a start or target
 * size. They then change layoutParams on every frame of an Animation whose duration comes from
 * that size in dp. onFinished is scheduled with a Handler for that same duration, not tied to the
 * animation's end. The Toolbar helpers scan direct children in index order and stop at the first
 * match.
 */
package com.app.shfaa.extintions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Build
import android.os.Handler
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.FontRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.dalrodor.app.utils.logger.Log

/**
 * The parent is made visible too, because a visible child is not drawn under a GONE parent. The
 * cast fails if the parent is null or is not a View.
 */
fun View.show() {
    (this.parent as View).visibility = View.VISIBLE
    this.visibility = View.VISIBLE
}

fun View.hide() {
    this.visibility = View.GONE
}

/**
 * Visibility is set before start so the fade can be seen. Alpha goes from its current value to 1
 * over 400 ms, so a view already at alpha 1 just appears at once.
 */
fun View.showFade() {
    ObjectAnimator.ofFloat(this, "alpha", 1f).apply {
        duration = 400L
    }.apply {
        visibility = View.VISIBLE
        start()
    }
}

/**
 * GONE is set only in onAnimationEnd, so the view keeps its layout space while it fades. Alpha
 * stays at 0 afterwards, which showFade reverses.
 */
fun View.hideFade() {
    ObjectAnimator.ofFloat(this, "alpha", 0f).apply {
        duration = 400L
    }
        .apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    visibility = View.GONE
                }
            })
        }
        .apply {
            start()
        }
}

/**
 * Animates x to the absolute position xPosition with the animator's default duration. onFinished
 * runs from onAnimationEnd, which also fires when the animator is cancelled.
 */
fun View.slideX(xPosition: Float, onFinished: () -> Unit) {
    ObjectAnimator.ofFloat(this, "x", xPosition).apply {
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                onFinished()
            }
        })
    }.apply {
        start()
    }
}

/**
 * The y-axis counterpart of slideX. It has the same end callback behaviour.
 */
fun View.slideY(yPosition: Float, onFinished: () -> Unit) {
    ObjectAnimator.ofFloat(this, "y", yPosition).apply {
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                onFinished()
            }
        })
    }.apply {
        start()
    }
}

fun View.circularReveal(@ColorInt backgroundColor: Int) {
    val showAndSetBackgroundColor = {
        setBackgroundColor(backgroundColor)
        visibility = View.VISIBLE
    }

    // Below Lollipop there is no reveal, and the colour and visibility are applied at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Posting waits for layout so that width and height are known.
        post {
            val cx = width / 2
            val cy = height / 2
            // The radius reaches a corner from the centre, so the circle covers the whole view.
            // For example, 300x400 gives cx 150, cy 200 and a radius of 250.
            val finalRadius = Math.hypot(cx.toDouble(), cy.toDouble()).toFloat()

            // If creating or starting the reveal throws, the error is only logged, and the view
            // keeps its old visibility and background.
            try {
                ViewAnimationUtils.createCircularReveal(this, cx, cy, 0f, finalRadius).apply {
                    startDelay = 50
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator?) {
                            // Showing is delayed until the animator starts, after the 50 ms delay,
                            // so the view never appears before the circle begins.
                            showAndSetBackgroundColor()
                        }
                    })
                }.start()
            } catch (e: Exception) {
                Log.e("Unable to perform circular reveal")
            }
        }
    } else {
        showAndSetBackgroundColor()
    }

}

/**
 * Grows the width from 1 px up to the measured width. On the last frame it switches to
 * WRAP_CONTENT, so later content changes still resize the view.
 */
fun View.expandWidth(onFinished: () -> Unit) {

    // Measured as WRAP_CONTENT within the parent, the width it is given on the last frame.
    this.measure(
        View.MeasureSpec.makeMeasureSpec((parent as View).width, View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    val targetW = this.measuredWidth

    this.layoutParams.width = 1
    visibility = View.VISIBLE

    val a = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            layoutParams.width = if (interpolatedTime == 1f)
                ViewGroup.LayoutParams.WRAP_CONTENT
            else
                (targetW * interpolatedTime).toInt()
            requestLayout()
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    // Duration grows with the size in dp
    a.duration = (3 * (targetW / this.context.resources.displayMetrics.density)).toInt().toLong()
    // Timing uses the same duration as the animation. For example, 300 px at density 2 is 150 dp,
    // which gives 450 ms for both. Handler() binds to the calling thread's Looper, so this must
    // run on such a thread.
    Handler().postDelayed(
        {
            onFinished()
        },
        a.duration
    )
    this.startAnimation(a)
}

/**
 * Shrinks from the last measured width to 0, then sets GONE on the final frame. layoutParams.width
 * is left at the small last value, and expandWidth resets it to 1 before showing again.
 */
fun View.collapseWidth(onFinished: () -> Unit) {
    val initialWidth = this.measuredWidth
    val a = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            if (interpolatedTime == 1f) {
                visibility = View.GONE
            } else {
                layoutParams.width = initialWidth - (initialWidth * interpolatedTime).toInt()
                requestLayout()
            }
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    // A view with measuredWidth 0 gets duration 0, so onFinished is posted with no delay.
    a.duration = (3 * (initialWidth / this.context.resources.displayMetrics.density)).toInt().toLong()
    Handler().postDelayed(
        {
            onFinished()
        },
        a.duration
    )
    this.startAnimation(a)
}

fun View.expandHeight(onFinished: () -> Unit) {
    // The height is measured EXACTLY at the parent's width, so wrapping text reports its real
    // height. For example, 200 px at density 2.5 is 80 dp, which gives 240 ms.
    this.measure(
        View.MeasureSpec.makeMeasureSpec((parent as View).width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    val targetHeight: Int = this.measuredHeight

    this.layoutParams.height = 1
    this.visibility = View.VISIBLE

    val a: Animation = object : Animation() {
        override fun applyTransformation(
            interpolatedTime: Float,
            t: Transformation
        ) {
            layoutParams.height =
                if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT
                else (targetHeight * interpolatedTime).toInt()
            requestLayout()
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    a.duration = (3 * (targetHeight / this.context.resources.displayMetrics.density)).toInt().toLong()
    Handler().postDelayed(
        {
            onFinished()
        },
        a.duration
    )
    this.startAnimation(a)
}

/**
 * The height mirror of collapseWidth: layoutParams.height is left at its last small value after
 * GONE is set.
 */
fun View.collapseHeight(onFinished: () -> Unit) {
    val initialHeight = this.measuredHeight
    val a = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            if (interpolatedTime == 1f) {
                visibility = View.GONE
            } else {
                layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                requestLayout()
            }
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }
    a.duration = (3 * (initialHeight / this.context.resources.displayMetrics.density)).toInt().toLong()
    Handler().postDelayed(
        {
            onFinished()
        },
        a.duration
    )
    this.startAnimation(a)
}

fun View.click(onClick: () -> Unit) {
    this.setOnClickListener {
        onClick()
    }
}

/**
 * The title view is found by matching TextView text against title, so nothing changes if the title
 * is not set yet. A color of 0 leaves the text colour unchanged.
 */
fun Toolbar.setFont(@FontRes font: Int, @ColorInt color: Int = 0) {

    val typeface = ResourcesCompat.getFont(context, font)

    for (i in 0 until childCount) {
        val child = getChildAt(i)
        when (child) {
            is TextView -> {
                if (child.text == title) {
                    child.typeface = typeface
                    if (color != 0) child.setTextColor(color)
                    // Stops at the first matching TextView, so any later TextView with the same
                    // text keeps its font.
                    return
                }
            }
        }
    }
}

/**
 * Returns the first direct ImageButton child in index order, or null when there is none.
 */
fun Toolbar.getUpBtn(): View? {
    for (i in 0 until childCount) {
        if (getChildAt(i) is ImageButton) {
            return getChildAt(i)
        }
    }
    return null
}
