package com.zenneto.tbl.banking.register

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.zenneto.tbl.R

class RegisterManualActivity : AppCompatActivity() {
    private val manualUrl: String = "https://www.lender-portal.example//assets/form/Self%20Registration%20Manual.pdf"
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview)
        
        val actionBar = supportActionBar
        actionBar!!.hide()
        
        val webView = findViewById<WebView>(R.id.wv)
        webView.settings.javaScriptEnabled = true
        // the web view cannot show the PDF manual, which comes to it as a download: the system's viewer opens it
        webView.setDownloadListener { url, _, _, _, _ -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        webView.loadUrl(manualUrl)
    }
}
