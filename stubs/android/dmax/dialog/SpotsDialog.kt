// Stand-in for dmax.dialog.SpotsDialog (spots-dialog 1.x Builder API): not served by the registry.
package dmax.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class SpotsDialog private constructor(context: Context, message: String?, cancelable: Boolean) : AlertDialog(context) {

    init {
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.setPadding(padding, padding, padding, padding)
        // A stock spinning ProgressBar replaces the row of animated spots that the library draws.
        layout.addView(ProgressBar(context))
        val text = TextView(context)
        text.text = message
        text.setPadding(padding, 0, 0, 0)
        layout.addView(text)
        setView(layout)
        setCancelable(cancelable)
    }

    class Builder {
        private var context: Context? = null
        private var message: String? = null
        private var cancelable = true

        fun setContext(context: Context?): Builder {
            this.context = context
            return this
        }

        fun setMessage(message: String?): Builder {
            this.message = message
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun build(): AlertDialog {
            val context = requireNotNull(context) { "SpotsDialog.Builder: context is not set" }
            return SpotsDialog(context, message, cancelable)
        }
    }
}
