/*
 * Fills ExpandableTextView's two TextView fields by looking up their ids under a source view,
 * using Butter Knife's required-view lookup, which fails if a view is missing or of another type.
 * unbind clears both fields. The one-argument constructor uses the target view itself as the
 * source.
 */
package br.com.lanvonix.now.ui.component.textViews;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ExpandableTextView_ViewBinding implements Unbinder {
  private ExpandableTextView target;

  @UiThread
  public ExpandableTextView_ViewBinding(ExpandableTextView target) {
    this(target, target);
  }

  @UiThread
  public ExpandableTextView_ViewBinding(ExpandableTextView target, View source) {
    // The target is kept so that unbind can clear its fields later.
    this.target = target;

    target.expandableText = Utils.findRequiredViewAsType(source, R.id.expandable_text, "field 'expandableText'", TextView.class);
    target.expandableLabel = Utils.findRequiredViewAsType(source, R.id.expandable_label, "field 'expandableLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExpandableTextView target = this.target;
    // unbind works once. A second call finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expandableText = null;
    target.expandableLabel = null;
  }
}
