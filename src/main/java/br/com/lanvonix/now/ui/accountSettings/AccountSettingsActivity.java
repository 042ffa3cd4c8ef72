/*
 * Shows the account settings web page in a WebViewFragment and, when the user leaves, reads a
 * login-info cookie that the page left to see whether the default service changed. The page URL
 * joins the API host with the device id and device type, and the same URL is used again to look up
 * cookies. Back navigation, including the toolbar up arrow, goes through onBackPressed, which
 * returns the updated user with RESULT_OK only when the default service id differs.
 */
package br.com.lanvonix.now.ui.accountSettings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.CookieManager;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.data.api.netApi.NetApiEndpoints;
import br.com.lanvonix.now.data.avsApi.model.User;
import br.com.lanvonix.now.ui.FlavorActivity;
import br.com.lanvonix.now.ui.webView.WebViewFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bitmovin.player.R;

public class AccountSettingsActivity extends FlavorActivity {

  /**
   * Intent extra key under which the parsed User is handed back to the caller.
   */
  static final public String UPDATED_USER = "UpdatedUser";

  private static final String COOKIE_LOGIN_INFO = "LoginInfo";

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  private ActionBar actionBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(br.com.lanvonix.now.R.layout.activity_account_settings);
    ButterKnife.bind(this);

    // replace swaps out whatever fragment is already in the container.
    WebViewFragment fragment = WebViewFragment.newInstance(getAccountSettingsUrl());
    FragmentTransaction fragTransaction = this.getSupportFragmentManager().beginTransaction();
    fragTransaction.replace(br.com.lanvonix.now.R.id.activity_account_settings_container, fragment);
    fragTransaction.commit();

    setupActionBar();
  }

  private String getAccountSettingsUrl() {
    return NetApiEndpoints.getEndPoint().getHost() +
        getString(br.com.lanvonix.now.R.string.account_settings_webview_url, FlavorApp.getInstance().getDeviceId_2(), FlavorApp.getInstance().getDeviceType().getValue());
  }

  private void setupActionBar() {
    setSupportActionBar(toolbar);
    actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // The result must be set before super.onBackPressed finishes the activity, or the caller never
    // receives it.
    updateContract();
    super.onBackPressed();
  }

  private void updateContract() {
    // Cookies are read for the same URL the web view loaded, so they are the ones the settings
    // page set.
    String cookies = CookieManager.getInstance().getCookie(getAccountSettingsUrl());
    if (cookies != null) {
      String loginInfo = getLoginInfoFromCookie(cookies);
      // A cookie holding the literal text null is treated the same as a missing one.
      if ((loginInfo != null) && !loginInfo.equals("null")) {
        User current = AuthorizationManager.getInstance().getUser();
        User updateUser = FlavorApp.getInstance().getGson().fromJson(loginInfo, User.class);
        // If the current user has no default service id, or it matches the cookie's, no result is
        // set and the caller gets the default canceled result.
        if ((current.getDefaultServiceId() != null) && !current.getDefaultServiceId().equals(updateUser.getDefaultServiceId())) {
          Intent intent = new Intent();
          intent.putExtra(UPDATED_USER, updateUser);

          setResult(RESULT_OK, intent);
        }
      }
    }
  }

  private static String getLoginInfoFromCookie(String cookies) {
    String loginInfo = null;
    String[] _cookies = cookies.split("; ");
    for (String _cookie : _cookies) {
      String[] _cookieInfo = _cookie.split("=");
      if ((_cookieInfo.length > 1) && _cookieInfo[0].equals(COOKIE_LOGIN_INFO)) {
        // The value is URL-decoded, backslashes are dropped, and quotes wrapped around braces are
        // removed, so an escaped, quoted JSON object becomes plain JSON for Gson. If the name
        // appears more than once, the last match wins.
        loginInfo = Uri.decode(_cookieInfo[1]).replace("\\","").replace("\"{", "{").replace("}\"", "}");
      }
    }
    return loginInfo;
  }
}
