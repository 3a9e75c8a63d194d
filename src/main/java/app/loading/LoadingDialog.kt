/*
 * Shows a loading dialog with a transparent background that back press cannot dismiss, so the
 * caller must dismiss it. The constructor binds the text and progress views from the layout, and
 * setMessage or setMessageRes makes the text visible and fills it.
 */
package app.loading

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import com.brirolin.base.ui.design.featured.R

class LoadingDialog(context: Context) : Dialog(context, R.style.basicDialogsLoading) {

    private lateinit var messageView: TextView
    private lateinit var progressBar: ProgressBar

    init {
        this.setContentView(R.layout.basic_dialogs_loading)
        this.messageView = findViewById(R.id.text)
        this.progressBar = findViewById(R.id.progress)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
    }

    /**
     * Once a message is set, the text view stays visible, since nothing here hides it again.
     */
    fun setMessage(msg: String) {
        messageView.visibility = View.VISIBLE
        messageView.text = msg
    }

    fun setMessageRes(@StringRes resId: Int) {
        setMessage(context.getString(resId))
    }
}
