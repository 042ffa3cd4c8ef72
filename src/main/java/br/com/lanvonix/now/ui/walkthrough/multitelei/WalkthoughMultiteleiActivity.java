package br.com.lanvonix.now.ui.walkthrough.multitelei;

import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.walkthrough.basic.WalkThroughActivity;

/**
 * The multi-screen tour, shown once to users past their first launch.
 */
public class WalkthoughMultiteleiActivity extends WalkThroughActivity {

    @Override
    protected int getPagesResource() {
        return R.array.walkthrough_multitelei_pages;
    }

    @Override
    protected void recordSeen() {
        NetPreferenceManager.getInstance().setMultiteleiWalkthroughSeen();
    }
}
