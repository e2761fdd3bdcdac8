/*
 * Hosts a ViewPager of pages with a bottom navigation bar and keeps the two in step both ways,
 * using MainPagerAdapter to map between page positions and menu item ids, where -1 means no match.
 * Intents with the settings action or the quick settings tile preferences action jump to page 1,
 * both at creation and when the running activity receives a new intent. Back returns to page 0
 * before leaving. The menu handlers share openFeedbackScreen and openPrivacyPolicy with
 * InfoFragment.
 */
package com.rendarex.screenlock.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.service.quicksettings.TileService;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.rendarex.screenlock.R;

public class MainActivity extends AppCompatActivity {

    // Shows the given page and selects the matching bottom navigation item, if there is one.
    private void selectPage(int pageIndex) {
        viewPager.setCurrentItem(pageIndex);
        int navId = MainPagerAdapter.positionToNavId(pageIndex);
        // A page with no navigation item leaves the current selection unchanged.
        if (navId != -1) {
            bottomNavigation.setSelectedItemId(navId);
        }
    }

    private void handleSettingsIntent(Intent intent) {
        // Intents without an action leave the pager on its first page.
        if (intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals("com.rendarex.settings.OPEN_SETTINGS")
                || intent.getAction().equals(TileService.ACTION_QS_TILE_PREFERENCES)) {
            // Go the Settings fragment
            selectPage(1);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    public void openFeedbackScreen() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    public void openPrivacyPolicy() {
        Intent browser = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.privacy_policy_url)));
        // Checking for a handler first shows a toast instead of throwing ActivityNotFoundException
        // when no app can open the link.
        if (browser.resolveActivity(getPackageManager()) != null) {
            startActivity(browser);
        } else {
            Toast.makeText(this, R.string.no_browser_found_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // For example, on page 1 back goes to page 0; only from page 0 does the default handling
        // close the activity.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            selectPage(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setupToolbar();

        viewPager = findViewById(R.id.view_pager);
        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mainPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing
            }

            @Override
            public void onPageSelected(int position) {
                // Syncs the navigation bar after a swipe. Selecting the item fires the navigation
                // listener, which sets the pager to the page it is already on; ViewPager ignores
                // that, so the two listeners do not loop.
                int navId = MainPagerAdapter.positionToNavId(position);
                if (navId != -1) {
                    bottomNavigation.setSelectedItemId(navId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Do nothing
            }
        });

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int pageIndex = MainPagerAdapter.navIdToPosition(item.getItemId());
                if (pageIndex == -1) {
                    // Returning false leaves an item that has no page unselected.
                    return false;
                }
                viewPager.setCurrentItem(pageIndex);
                return true;
            }
        });

        // Runs after both views are set up, because selectPage uses the pager and the navigation
        // bar.
        handleSettingsIntent(getIntent());
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent that arrives while the activity is finishing is ignored.
        if (isFinishing()) {
            return;
        }

        // The activity is already running; switch to the settings page if the intent asks for it.
        handleSettingsIntent(intent);
    }

    public void onSendFeedbackClicked(MenuItem item) {
        openFeedbackScreen();
    }

    public void onShowPrivacyPolicyClicked(MenuItem item) {
        openPrivacyPolicy();
    }

    private ViewPager viewPager;
    private BottomNavigationView bottomNavigation;
}
