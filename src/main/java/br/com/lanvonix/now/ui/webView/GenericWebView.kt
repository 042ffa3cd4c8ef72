/*
 * Hosts a WebViewFragment that loads a URL taken from the launching intent, with the channel
 * parameter appended when needed. The action bar shows a title also taken from the intent. The up
 * arrow behaves like back.
 */
package br.com.lanvonix.now.ui.webView

import android.os.Bundle
import android.view.MenuItem
import br.com.lanvonix.now.R
import br.com.lanvonix.now.extensions.appendChannelParameterIfNeeded
import br.com.lanvonix.now.ui.FlavorActivity

class GenericWebView : FlavorActivity() {

  private val ACTION_BAR_TITLE: String = "actionBarTitle"
  private lateinit var actionBarTitle: String

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_tdu)

    // If the extra is absent, url stays null and is passed to newInstance unchanged.
    val url = intent?.getStringExtra("webviewUrl")?.appendChannelParameterIfNeeded()
    actionBarTitle = intent.getStringExtra(ACTION_BAR_TITLE)
    val viewFragment = WebViewFragment.newInstance(url)
    supportFragmentManager.beginTransaction()
      ?.replace(R.id.activity_tdu_container, viewFragment)
      ?.commit()

    // Runs last because it reads actionBarTitle, which is assigned above.
    setupActionBar()
  }

  private fun setupActionBar() {
    supportActionBar?.title = actionBarTitle
    supportActionBar?.setHomeButtonEnabled(true)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    return when (item?.itemId) {
      // The up arrow acts as back, returning to the previous screen.
      android.R.id.home -> {
        onBackPressed()
        return true
      }
      else -> {
        return super.onOptionsItemSelected(item)
      }
    }
  }
}
