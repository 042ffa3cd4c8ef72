package br.com.lanvonix.now.extensions

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragment's view; throws when it has none, before onCreateView or after onDestroyView.
 */
fun Fragment.requireView(): View =
        view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
