/*
 * Shows a document given by URL inside a web fragment. The URL is prefixed with an embedded viewer
 * address. The action bar title comes from an intent extra, and its Up button acts as back. The
 * URL must arrive in the "webviewUrl" extra and the title in the "actionBarTitle" extra. Without
 * the URL extra, no fragment is added and the action bar is not set up.
 */
package br.com.lanvonix.now.tdu

import android.os.Bundle
import br.com.lanvonix.now.R
import br.com.lanvonix.now.ui.FlavorActivity
import android.view.MenuItem

class TDUAndPolicyActivity : FlavorActivity() {

    /**
     * The document URL is concatenated after this prefix exactly as received.
     */
    val DRIVER_URL = "https://drive.google.com/viewerng/viewer?embedded=true&url="
    val ACTION_BAR_TITLE = "actionBarTitle"

    private lateinit var actionBarTitle: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tdu)

        val urlTDUPolicy = if (intent != null) intent.getStringExtra("webviewUrl") else null
        actionBarTitle = intent.getStringExtra(ACTION_BAR_TITLE)

        if (urlTDUPolicy != null) {
            // newInstance is called on a throwaway instance and returns a fresh fragment that
            // carries the URL in its arguments.
            val fragmentWebView = TDUAndPrivacyWebFragment().newInstance(DRIVER_URL + urlTDUPolicy)
            supportFragmentManager.beginTransaction()?.let {
                it.replace(R.id.activity_tdu_container, fragmentWebView)
            }?.commit()

            setupActionBar()
        }
    }

    private fun setupActionBar() {
        val actionBar = supportActionBar
        actionBar?.title = actionBarTitle
        actionBar?.let {
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // Up is handled as a back press rather than navigating to a parent screen.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
