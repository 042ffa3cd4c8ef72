/*
 * Dialog-style activity that offers to open the Smart TV web view. Its close control depends on
 * device type. Phones get a toolbar up arrow handled by onOptionsItemSelected, and tablets get a
 * close menu item from onCreateOptionsMenu. Both controls finish the activity.
 */
package br.com.lanvonix.now.ui.intervention

import android.os.Bundle
import android.support.v7.app.ActionBar
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import br.com.lanvonix.now.R
import br.com.lanvonix.now.ui.ActivityRoutes
import br.com.lanvonix.now.ui.BaseActivity

class InterventionSmartTvActivity : BaseActivity() {
    internal lateinit var actionBar: ActionBar
    private lateinit var closeItem: MenuItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.intervention_smart_tv_dialog)
        val toolbar: Toolbar = findViewById<Toolbar>(R.id.toolbar)
        setActionBar(toolbar)

        findViewById<AppCompatButton>(R.id.intervention_smart_tv_button).setOnClickListener {
            // Routes without finishing this activity.
            ActivityRoutes.getInstance().openActiveSmartTVWebView(this@InterventionSmartTvActivity)
        }
    }

    private fun setActionBar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        // A missing support action bar throws here. The title is cleared so only the controls
        // show.
        supportActionBar?.let { actionBar = it } ?: throw TypeCastException("null cannot be cast to non-null type android.support.v7.app.ActionBar")
        actionBar.title = null
        when {
            !resources.getBoolean(R.bool.isTablet) -> {
                actionBar.apply {
                    setHomeButtonEnabled(true)
                    setDisplayHomeAsUpEnabled(true)
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home id is the up arrow, which is enabled only on phones.
        when(item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        when {
            resources.getBoolean(R.bool.isTablet) -> {
                menuInflater.inflate(R.menu.menu_close, menu)
                closeItem = menu.findItem(R.id.action_close).apply {
                    setOnMenuItemClickListener {
                        finish()
                        return@setOnMenuItemClickListener true
                    }
                }
            }
        }
        // Returns true on phones too, which shows an empty menu. closeItem stays unassigned on
        // phones.
        return true
    }
}
