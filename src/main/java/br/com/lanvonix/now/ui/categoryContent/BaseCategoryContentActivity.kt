/*
 * Base screen that shows a content grid fragment under a toolbar. onCreate calls three overridable
 * hooks in a fixed order: configInstance inflates the layout, setToolbar installs the toolbar, and
 * setupFragment puts contentGridFragment into the grid container. Subclasses fill toolbarTitle and
 * contentGridFragment in their own hooks before setupFragment runs. Activity results are passed on
 * to the grid fragment, and the toolbar home item acts as back.
 */
package br.com.lanvonix.now.ui.categoryContent

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v7.widget.Toolbar
import android.view.MenuItem

import br.com.lanvonix.now.R
import br.com.lanvonix.now.ui.FlavorActivity
import br.com.lanvonix.now.ui.component.contentGrid.BaseContentGridFragment

import kotlin.jvm.JvmField

open class BaseCategoryContentActivity : FlavorActivity() {

    @JvmField
    protected var toolbarTitle: String? = null
    @JvmField
    protected var contentGridFragment: BaseContentGridFragment? = null

    /**
     * Bundle key that subclasses use to save and restore the grid fragment across recreation.
     */
    @JvmField
    protected val CONTENT_GRID_FRAGMENT = "contentGridFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // configInstance must run first because it sets the content view and the fields that
        // setToolbar and setupFragment read.
        configInstance(savedInstanceState)
        setToolbar(toolbarTitle)
        setupFragment()
    }

    /**
     * Replace swaps whatever fragment sits in the grid container for the current
     * contentGridFragment.
     */
    open fun setupFragment() {
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.activity_category_grid_container,
                contentGridFragment
            )
            .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results reach the grid fragment before the activity's own handling; the !! throws if no
        // fragment was assigned.
        contentGridFragment!!.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    protected open fun configInstance(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_category_grid)
    }

    /**
     * The base only makes the layout toolbar the action bar; overrides apply the title.
     */
    protected open fun setToolbar(title: String?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
    }

    open fun updateTitle(title: String?) {
        // A fixed toolbarTitle takes priority, so later titles reach the collapsing toolbar only
        // when none was given.
        if (toolbarTitle == null) {
            val collapsingToolbar = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
            collapsingToolbar.title = title
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                this.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
