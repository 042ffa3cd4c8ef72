/*
 * Shows a paged tour whose pages are the strings of an array resource, each drawn as a centred
 * TextView, with a button that moves to the next page or, on the last page, ends the tour.
 * Subclasses change the tour by overriding getPagesResource for the pages and recordSeen for the
 * preferences written at the end. The skip button and the last-page press both go through
 * finishWalkThrough, which records, opens Home with this activity's own intent and finishes. The
 * button label follows the page through the page-change listener plus one call at creation.
 */
package br.com.lanvonix.now.ui.walkthrough.basic;

import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.FlavorActivity;

/**
 * The first-launch tour: one page per text of its array. Skipping or finishing records that it
 * was seen and goes on to Home with the intent the splash forwarded.
 */
public class WalkThroughActivity extends FlavorActivity {

    private ViewPager pager;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);
        // Read once here; the adapter's page count and each page's text come from this array.
        String[] pages = getResources().getStringArray(getPagesResource());

        pager = findViewById(R.id.walkthrough_pager);
        nextButton = findViewById(R.id.walkthrough_next_button);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the very view it adds, so a page and its key object are
                // the same and identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setGravity(Gravity.CENTER);
                page.setText(pages[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added when the pager drops a page out of
                // its kept range.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNextButton();
            }
        });

        findViewById(R.id.walkthrough_skip_button).setOnClickListener(v -> finishWalkThrough());
        nextButton.setOnClickListener(v -> {
            if (isLastPage()) {
                finishWalkThrough();
            } else {
                // Only reached when the current page is not the last one, so the next index is
                // still a valid page.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
        // onPageSelected does not fire for the page shown at start, so the label is set here once;
        // with a one-page array the button reads as start straight away.
        updateNextButton();
    }

    @ArrayRes
    protected int getPagesResource() {
        return R.array.walkthrough_basic_pages;
    }

    /**
     * The first-launch tour also presents multi-screen, so the multi-screen tour is marked seen
     * too.
     */
    protected void recordSeen() {
        NetPreferenceManager.getInstance().setFirstLaunch();
        NetPreferenceManager.getInstance().setMultiteleiWalkthroughSeen();
    }

    private boolean isLastPage() {
        // With three pages, only index 2 counts as the last page.
        return pager.getCurrentItem() == pager.getAdapter().getCount() - 1;
    }

    private void updateNextButton() {
        nextButton.setText(isLastPage() ? R.string.walkthrough_start : R.string.walkthrough_next);
    }

    private void finishWalkThrough() {
        // Records first, then passes the intent this activity was started with on to Home; finish
        // takes the tour off the back stack, so Back from Home does not land on it.
        recordSeen();
        ActivityRoutes.getInstance().openHomeActivity(this, getIntent());
        finish();
    }
}
