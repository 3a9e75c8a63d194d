/*
 * Shows a loading dialog with a transparent background that is pinned to the bottom of the screen
 * and stretched to the display width. The constructor inflates the layout, binds the text and
 * progress views, and sizes the window. setMessage or setMessageRes then reveals the text view and
 * fills it.
 */
package app.loading

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import com.brirolin.base.ui.design.featured.R

class BottomLoadingDialog(context: Context) : Dialog(context, R.style.basicDialogsLoading) {

    private lateinit var messageView: TextView
    private lateinit var progressBar: ProgressBar

    init {
        val view: View = LayoutInflater.from(context).inflate(R.layout.basic_dialogs_bottom_loading, null)
        this.setContentView(view)
        this.messageView = findViewById(R.id.text)
        this.progressBar = findViewById(R.id.progress)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back press cannot dismiss it, so the caller must dismiss it.
        setCancelable(false)
        // These params exist because setContentView has already attached the view; the width is
        // then set to the full screen width in pixels.
        val layoutParams = view.layoutParams
        layoutParams.width = view.resources.displayMetrics.widthPixels
        view.layoutParams = layoutParams
        window!!.setGravity(Gravity.BOTTOM)
    }

    fun setMessage(msg: String) {
        messageView.visibility = View.VISIBLE
        messageView.text = msg
    }

    fun setMessageRes(@StringRes resId: Int) {
        setMessage(context.getString(resId))
    }
}
