/*
 * Copies three views of a NetworkErrorFragment's layout (retry button, loading view and error
 * message) into the fragment's fields, and sets those fields back to null on unbind.
 */
package br.com.lanvonix.now.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rey.material.widget.ProgressView;

public class NetworkErrorFragment_ViewBinding implements Unbinder {
  private NetworkErrorFragment target;

  @UiThread
  public NetworkErrorFragment_ViewBinding(NetworkErrorFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
    // another type, so binding fails at once rather than leaving a null field.
    target.retryButton = Utils.findRequiredViewAsType(source, R.id.retry_button, "field 'retryButton'", Button.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.fragment_home_loading_view, "field 'loadingView'", ProgressView.class);
    target.errorMessage = Utils.findRequiredViewAsType(source, R.id.fragment_network_error_message, "field 'errorMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NetworkErrorFragment target = this.target;
    // Nulling this.target before the fields makes any second call throw here, so each binding
    // unbinds at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.retryButton = null;
    target.loadingView = null;
    target.errorMessage = null;
  }
}
