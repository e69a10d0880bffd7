/*
 * Shows booking history in two tabs, active and previous, each backed by a fragment swapped into
 * one container. onCreate sets up the toolbar with an up arrow in place of the drawer toggle, then
 * initViews finds the views and calls setupTabs. setupTabs attaches the tab listener before adding
 * the tabs, so the tab added as selected fires onTabSelected and loads the first fragment through
 * showTabFragment and replaceFragment. The intent extra "type" picks the starting tab, and onSwipe
 * moves between the two tabs.
 */
package com.vellaza.bookinglib.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.ui.GestureCallback;
import com.vellaza.baselib.util.DrawableUtils;
import com.vellaza.bookinglib.R;
import com.vellaza.bookinglib.history.BookingHistoryFragment;
import com.vellaza.bookinglib.history.UpcomingBookingHistoryFragment;
import com.vellaza.language.widget.ApplicationButton;
import com.google.android.material.tabs.TabLayout;

public final class BookingHistoryActivity extends BaseActivity implements GestureCallback {
    private ApplicationButton allFormsButton;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer indicator is turned off so the toolbar home button works as up;
        // onOptionsItemSelected turns that into a back press.
        this.drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        toolbar.setTitle(getResources().getString(R.string.booking_order_history));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        selectDrawerItem(14L);
        initViews();
    }

    private void initViews() {
        allFormsButton = findViewById(R.id.btnAllForms);
        // The null check lets the screen open even if the layout has no btnAllForms view.
        Drawable buttonDrawable = DrawableUtils.createStateListDrawable(getResources().getColor(R.color.primary_color_one));
        if (allFormsButton != null) allFormsButton.setBackground(buttonDrawable);

        tabLayout = findViewById(R.id.tabs);
        setupTabs();
    }

    /**
     * This must run before any tab is added, because addTab with selected true fires
     * onTabSelected, and that is what shows the first fragment.
     */
    private void setupTabListener() {
        if (tabLayout != null) tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reselecting the current tab does nothing, so its fragment is not rebuilt.
                showTabFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * A new fragment is built on each call; any position other than 0 or 1 leaves the current
     * fragment in place.
     */
    private void showTabFragment(int position) {
        if (position == 0)
            replaceFragment(new UpcomingBookingHistoryFragment(), "active");
        else if (position == 1)
            replaceFragment(new BookingHistoryFragment(), "past");
    }

    private void setupTabs() {
        setupTabListener();

        // The value "past" opens on the previous tab, and null or any other value opens on the
        // active tab. Both branches add the tabs in the same order, so position 0 is always active
        // and 1 is always past.
        final String type = getIntent().getStringExtra("type");

        if (type != null && type.equals("past")) {
            if (tabLayout != null)
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.booking_active)));
            if (tabLayout != null) tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.booking_previous)), true);
        } else {
            if (tabLayout != null) tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.booking_active)), true);
            if (tabLayout != null)
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.booking_previous)));
        }
    }

    /**
     * Replaces whatever is in frame_container and passes the type under the key
     * booking_history_type. commit schedules the transaction rather than running it at once.
     */
    private void replaceFragment(Fragment fragment, String type) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("booking_history_type", type);
        fragment.setArguments(bundle);
        transaction.replace(R.id.frame_container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_booking_history;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no menu event reaches the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onSwipe(int direction) {
        TabLayout.Tab tab = null;
        // 4 moves from the first tab to the second, 3 moves back to the first
        switch (direction) {
            case 4:
                // Selecting the tab goes through the listener, which swaps in the matching
                // fragment.
                if (tabLayout != null && tabLayout.getSelectedTabPosition() == 0) {
                    tab = tabLayout.getTabAt(1);
                    if (tab != null) tab.select();
                }
                break;
            case 3:
                if (tabLayout != null && tabLayout.getSelectedTabPosition() == 1) {
                    tab = tabLayout.getTabAt(0);
                    if (tab != null) tab.select();
                }
                break;
        }
    }

    /**
     * Required by GestureCallback; double taps have no effect here.
     */
    @Override
    public void onDoubleTap() {

    }
}
