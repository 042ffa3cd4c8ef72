/*
 * Watches a text field, and when its whole text is exactly one of the listed digits, overwrites
 * the login and password fields with a preset account pair. Only afterTextChanged does work. The
 * two other callbacks are empty. The caller decides which field the watcher is attached to.
 */
package br.com.lanvonix.now.helpers

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class LoginHandleHelper(val loginEditText: EditText, val passwordEditText: EditText): TextWatcher {
    // Typing a single shortcut digit fills in a preset test account
    override fun afterTextChanged(s: Editable?) {
        // With the length check, text such as "12" never matches. If the watcher sits on one of
        // the two fields, the setText below fires this callback again with a longer text, which
        // stops here.
        if (s.toString().length == 1) {
            // Any other single character, such as 7, 8 or 0, matches no branch and leaves both
            // fields unchanged.
            when (s.toString()) {
                "1" -> {
                    loginEditText.setText("demoaccount1")
                    passwordEditText.setText("PASSWORD_PLACEHOLDER_1")
                }
                "2" -> {
                    loginEditText.setText("demoaccount2")
                    passwordEditText.setText("PASSWORD_PLACEHOLDER_2")
                }
                "3" -> {
                    loginEditText.setText("demoaccount3")
                    passwordEditText.setText("PASSWORD_PLACEHOLDER_3")
                }
                "4" -> {
                    loginEditText.setText("demoaccount4")
                    passwordEditText.setText("PASSWORD_PLACEHOLDER_4")
                }
                "5" -> {
                    loginEditText.setText("demoaccount5")
                    passwordEditText.setText("PASSWORD_PLACEHOLDER_5")
                }
                "6" -> {
                    loginEditText.setText("demoaccount6")
                    passwordEditText.setText("PASSWORD_PLACEHOLDER_5")
                }
                "9" -> {
                    loginEditText.setText("qa.tester@example.com")
                    passwordEditText.setText("PASSWORD_PLACEHOLDER_9")
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
