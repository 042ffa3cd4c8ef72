/*
 * Fills the four animation-view fields of ContentGridFragment by looking each one up by id in the
 * given root view, requiring that it exist and have the expected type. unbind nulls those fields
 * and drops the target, so a second unbind call throws.
 */
package br.com.lanvonix.now.ui.component.contentGrid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

public class ContentGridFragment_ViewBinding implements Unbinder {
  private ContentGridFragment target;

  @UiThread
  public ContentGridFragment_ViewBinding(ContentGridFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent from the layout or the view is not a
    // LottieAnimationView.
    target.syncButton = Utils.findRequiredViewAsType(source, R.id.syncButton, "field 'syncButton'", LottieAnimationView.class);
    target.checkedButton = Utils.findRequiredViewAsType(source, R.id.checkedButton, "field 'checkedButton'", LottieAnimationView.class);
    target.startLabelAnimation = Utils.findRequiredViewAsType(source, R.id.startLabelAnimation, "field 'startLabelAnimation'", LottieAnimationView.class);
    target.finishLabelAnimation = Utils.findRequiredViewAsType(source, R.id.finishLabelAnimation, "field 'finishLabelAnimation'", LottieAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContentGridFragment target = this.target;
    // Clearing target before nulling the fields makes a repeated unbind fail loudly instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.syncButton = null;
    target.checkedButton = null;
    target.startLabelAnimation = null;
    target.finishLabelAnimation = null;
  }
}
