/*
 * Shows a centered dialog that loads a given URL in a WebView above two buttons, with labels and
 * click callbacks supplied by the constructor. onCreate sizes the window to four fifths of the
 * host screen, makes this class the listener for both buttons, and starts the page load. A button
 * click closes the dialog before it runs the matching callback. The back key only steps back
 * through the WebView's history.
 */
package prideria.cllpl.com.myapplication

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.appcompat.app.AppCompatDialog

/**
 * 自定义可跳转的弹出框
 */
class PermissionDialog(
    private val _context: Context,
    themeResId: Int = R.style.MyPermissionDialog,
    private val url: String,
    private val btnOkTitle: String,
    private val btnCancelTitle: String,
    private val onOkClick: () -> Unit,
    private val onCancelClick: () -> Unit
) : AppCompatDialog(_context, themeResId), View.OnClickListener {
    private lateinit var webView: WebView
    private lateinit var btnAccept: Button
    private lateinit var btnReject: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        window!!.setGravity(Gravity.CENTER)

        setContentView(R.layout.dialog_permission)
        // 获取屏幕高宽
        val dm = (_context as Activity).getWindowManager().getDefaultDisplay()
        // 获取对话框当前的参数值
        val p = window.getAttributes()
        // 宽度设置为屏幕的4/5
        p.width = (dm.width * 4 / 5)
        // 高度设置为屏幕的4/5
        p.height = (dm.height * 4 / 5)
        window.setAttributes(p)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(false)
        webView = findViewById<WebView>(R.id.webview)!!
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(WebViewClient())
        webView.loadUrl(url)

        btnAccept= findViewById<Button>(R.id.btn_accept)!!
        btnAccept.setText(btnOkTitle)
        btnAccept.setOnClickListener(this)
        btnReject=findViewById<Button>(R.id.btn_reject)!!
        btnReject.setText(btnCancelTitle)
        btnReject.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // Dismissing first means each callback runs with the dialog already closed.
        dismiss()
        when (view.id){
            R.id.btn_accept -> {
                onOkClick.invoke()
            }
            R.id.btn_reject -> {
                onCancelClick.invoke()
            }
        }
    }

    override fun onBackPressed() {
        // super is not called, so back never closes the dialog, and with no page history the key
        // does nothing.
        if(webView.canGoBack()){
            webView.goBack()
        }
    }
}
