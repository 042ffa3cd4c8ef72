/* Stand-in for Google Play services' ExpandedControllerActivity
 * (com.google.android.gms.cast.framework.media.widget): the full-screen controller of the media
 * being cast. Its content is a plain layout holding the views the framework's own layout names
 * (expanded_controller_layout with start_text, the position text), found by name in the app's
 * resources. */
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExpandedControllerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setId(idNamed("expanded_controller_layout"));
        TextView startText = new TextView(this);
        startText.setId(idNamed("start_text"));
        layout.addView(startText);
        setContentView(layout);
    }

    private int idNamed(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }
}
