/*
 * Material button whose state property swaps its icon between a circular spinner and no icon.
 */
package com.server.auditor.ssh.client.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicatorSpec
import com.google.android.material.progressindicator.IndeterminateDrawable

/** A button that shows a spinning indicator while its request runs. */
class ProgressButton(context: Context, attrs: AttributeSet?) : MaterialButton(context, attrs) {

    enum class State { Normal, Loading }

    var state = State.Normal
        set(value) {
            field = value
            // Each switch to Loading builds a fresh indeterminate circular drawable from the
            // default spec; Normal clears the icon, including any icon set elsewhere.
            icon = if (value == State.Loading) IndeterminateDrawable.createCircularDrawable(
                context, CircularProgressIndicatorSpec(context, null)
            ) else null
        }
}
