/*
 * Concrete activity that adds nothing to BaseActivity's shared behaviour.
 */
package br.com.lanvonix.now.ui;

public class FlavorActivity extends BaseActivity {

    public FlavorActivity() {
        super();
    }

}
