/*
 * Checks navigation in MainActivity. The view pager holds home, settings and info at positions 0,
 * 1 and 2. The bottom navigation selects pages, and the navigation follows pager changes. Back
 * from another page returns home, while back on home finishes the activity. The settings-open
 * action and the quick-settings tile preferences action both open page 1, whether they arrive at
 * launch or through onNewIntent. The toolbar menu opens feedback and the privacy policy. The
 * policy shows a toast when no browser is installed and starts a VIEW intent once one is
 * registered.
 */
package com.rendarex.screenlock.ui;

import static com.rendarex.screenlock.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.service.quicksettings.TileService;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.rendarex.screenlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A null intent gives the default launch, which opens on the home page.
     */
    private static ActivityController<MainActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static ViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.view_pager);
    }

    private static int selectedNavigation(MainActivity activity) {
        return ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId();
    }

    @Test
    public void startShowsThePagesHomeSettingsAndInfo() {
        try (ActivityController<MainActivity> controller = launch(null)) {
            MainActivity activity = controller.get();
            int[] items = {R.id.navigation_home, R.id.navigation_settings, R.id.navigation_info};
            Class<?>[] pages = {HomeFragment.class, SettingsFragment.class, InfoFragment.class};
            // Runs from info down to home, so each click moves to a different page from the
            // current one, starting at page 0.
            for (int i = 2; i >= 0; i--) {
                activity.findViewById(items[i]).performClick();
                idle(1000);
                assertEquals(i, pager(activity).getCurrentItem());
                assertResumed(activity, pages[i]);
            }
        }
    }

    /**
     * A page counts as shown only if a fragment of exactly that class, not a subclass, is resumed.
     */
    private static void assertResumed(MainActivity activity, Class<?> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == page && fragment.isResumed()) return;
        }
        fail(page.getSimpleName() + " is not shown");
    }

    @Test
    public void navigationFollowsASwipeAndBackReturnsHome() {
        try (ActivityController<MainActivity> controller = launch(null)) {
            MainActivity activity = controller.get();
            // setCurrentItem stands in for a swipe, and the navigation selection is expected to
            // follow it.
            pager(activity).setCurrentItem(2);
            assertEquals(R.id.navigation_info, selectedNavigation(activity));

            // The first back press from a page other than home returns to page 0 without
            // finishing. The second back press, made on home, finishes the activity.
            activity.onBackPressed();
            assertEquals(0, pager(activity).getCurrentItem());
            assertEquals(R.id.navigation_home, selectedNavigation(activity));
            assertFalse(activity.isFinishing());

            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void settingsIntentsOpenTheSettingsPage() {
        Intent open = new Intent("com.rendarex.settings.OPEN_SETTINGS");
        try (ActivityController<MainActivity> controller = launch(open)) {
            assertEquals(1, pager(controller.get()).getCurrentItem());
            assertEquals(R.id.navigation_settings, selectedNavigation(controller.get()));
        }
        try (ActivityController<MainActivity> controller = launch(null)) {
            assertEquals(0, pager(controller.get()).getCurrentItem());
            // newIntent delivers the tile preferences action to the running activity, which moves
            // it from page 0 to page 1.
            controller.newIntent(new Intent(TileService.ACTION_QS_TILE_PREFERENCES));
            assertEquals(1, pager(controller.get()).getCurrentItem());
        }
    }

    @Test
    public void menuOpensFeedbackAndThePrivacyPolicy() {
        try (ActivityController<MainActivity> controller = launch(null)) {
            MainActivity activity = controller.get();
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            toolbar.getMenu().performIdentifierAction(R.id.menu_send_feedback, 0);
            assertEquals(FeedbackActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            toolbar.getMenu().performIdentifierAction(R.id.menu_privacy_policy, 0);
            assertEquals(activity.getString(R.string.no_browser_found_error), ShadowToast.getTextOfLatestToast());

            Uri policy = Uri.parse(activity.getString(R.string.privacy_policy_url));
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            // Android resolves implicit activity starts only against filters that include the
            // DEFAULT category, so the fake browser's filter needs it along with the policy URL's
            // scheme.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(policy.getScheme());
            ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
            // The same menu item, clicked again once a browser is registered, starts a VIEW intent
            // for the policy Uri.
            toolbar.getMenu().performIdentifierAction(R.id.menu_privacy_policy, 0);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(policy, opened.getData());
        }
    }
}
