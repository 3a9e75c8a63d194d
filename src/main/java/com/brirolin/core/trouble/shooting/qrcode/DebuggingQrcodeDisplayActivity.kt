/*
 * Shows a full-screen debug QR code. On creation it inflates the layout, hides the action bar and
 * wires the close view to finish. It then asks DebuggingQrcodeHelper for the bitmap, which it
 * either shows in the image view or reports as a long toast with the response code and message.
 * Finally it makes the status bar transparent, with content laid out behind it.
 */
package com.brirolin.core.trouble.shooting.qrcode

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.core.trouble.shooting.R

class DebuggingQrcodeDisplayActivity : AppCompatActivity() {
    private lateinit var qrCodeIv: ImageView
    private lateinit var closeBtn: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debugging_qr_code_show)

        supportActionBar?.hide()

        qrCodeIv = findViewById(R.id.qr_code_iv)
        closeBtn = findViewById(R.id.close)
        closeBtn.setOnClickListener { finish() }

        // The helper calls back on this same thread before returning, so the image view must
        // already be bound above this call.
        DebuggingQrcodeHelper.fetchQrCode { resp ->
            if(resp.success)
                qrCodeIv.setImageBitmap(resp.data)
            else
                Toast.makeText(this, "失败：${resp.code}, ${resp.message}", Toast.LENGTH_LONG).show()
        }

        val version = Build.VERSION.SDK_INT
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // From API 23 this second assignment replaces the value set just above, keeping the
        // fullscreen layout flag and requesting dark status-bar icons.
        if (version >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

    }

}
