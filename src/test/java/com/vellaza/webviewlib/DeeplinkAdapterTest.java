/*
 * Drives DeeplinkAdapter inside a Robolectric activity. Each test parses rows from JSON with Gson,
 * sets the adapter on a RecyclerView and idles the main looper so the rows are laid out. It then
 * clicks a row and reads the intent the shadow activity recorded as started. Custom Tabs are made
 * available by registering a fake browser with the shadow package manager, and in-app links by
 * registering a screen whose intent filter matches the link. The last test binds one holder
 * directly to two rows, to check that per-row styling does not carry over.
 */
package com.vellaza.webviewlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.baselib.activity.NotFoundActivity;
import com.vellaza.baselib.model.interlink_model.Item;
import com.vellaza.webviewlib.adapter.DeeplinkAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/** The deep-link list opens web links in a custom tab and in-app links as deep links. */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkAdapterTest {

    private AppCompatActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The list is set as the content view so the activity's window hosts it and it gets a real
        // size to lay rows out in.
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
    }

    /**
     * Gson's fromJson reads leniently, so the tests can write unquoted keys and single quotes. The
     * anonymous TypeToken subclass keeps the List<Item> element type, so elements come back as
     * Item and not as maps. InterlinkAdapterTest reuses this helper.
     */
    static List<Item> items(String json) {
        return new Gson().fromJson(json, new TypeToken<List<Item>>() { }.getType());
    }

    private void show(List<Item> items) {
        // With the third argument true, the tests find the first item at row 1 (hence tap(1)). The
        // direct test built with false binds item 0 at position 0.
        list.setAdapter(new DeeplinkAdapter(activity, items, true));
        // Layout is posted to the main looper, so without this idle findViewByPosition would give
        // null and tap would throw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int position) {
        // findViewByPosition gives null for a row that is not laid out, which surfaces here as a
        // NullPointerException.
        list.getLayoutManager().findViewByPosition(position).findViewById(R.id.llParentLayout).performClick();
    }

    /** A browser that offers Custom Tabs, as CustomTabsClient looks for one. */
    static void installCustomTabsBrowser(AppCompatActivity activity) {
        // CustomTabsClient picks a package with both an activity resolving an http(s) VIEW intent
        // and a service answering the Custom Tabs service action, so both are registered under one
        // package name.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        packages.addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        view.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, view);
        ComponentName tabs = new ComponentName("org.example.browser", "org.example.browser.Tabs");
        packages.addServiceIfNotPresent(tabs);
        packages.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
    }

    @Test
    public void aWebLinkOpensACustomTabWithItsUrl() throws Exception {
        installCustomTabsBrowser(activity);
        show(items("[{name:'Terms', host:'web_link', web_url:'https://example.org/terms', is_live:true}]"));

        tap(1);

        // getNextStartedActivity pops the oldest recorded start. The package check proves the tab
        // went to the fake browser, and EXTRA_SESSION is an extra CustomTabsIntent puts on its
        // intent.
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.org/terms", tab.getDataString());
        assertEquals("org.example.browser", tab.getPackage());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void anInAppLinkStartsTheDeepLinkWithTypedExtras() {
        // a screen that declares host page_l, as the info center declares PageLActivity
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // The screen sits in the app's own package, so the deep link resolves inside the app.
        ComponentName page = new ComponentName(activity.getPackageName(), "example.PageScreen");
        packages.addActivityIfNotPresent(page);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("demovendor_sampleclient");
        filter.addDataAuthority("page_l", null);
        packages.addIntentFilterForActivity(page, filter);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // registered activity resolves, so this test fails unless the filter above matches the
        // link.
        shadowOf(activity.getApplication()).checkActivities(true);
        show(items("[{name:'Rules', host:'page_l', folder_name:'Club', is_live:true, data:["
                + "{key:'id', value:'12', type:'integer'}, {key:'bucket_id', value:'3', type:'integer'},"
                + "{key:'title', value:'Rules', type:'string'}]}]"));

        assertEquals("Club", ((android.widget.TextView) list.getLayoutManager().findViewByPosition(1)
                .findViewById(R.id.txtFolderName)).getText().toString());
        tap(1);

        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("demovendor_sampleclient://page_l", link.getDataString());
        // Each data entry becomes an extra typed by its type field. '12' with type integer must be
        // an int extra, because getIntExtra falls back to 0 for a string extra.
        assertEquals(12, link.getIntExtra("id", 0));
        assertEquals(3, link.getIntExtra("bucket_id", 0));
        assertEquals("Rules", link.getStringExtra("title"));
        assertTrue(link.getBooleanExtra("is_interlink_screen", false));
    }

    @Test
    public void aLinkThatIsNotLiveOrHasNoScreenOpensNotFound() {
        // No screen is registered for either host, so an implicit start would throw. The test
        // expects NotFoundActivity, started by explicit component, both for the non-live page_l
        // row at 1 and for the live render_form row at 2.
        shadowOf(activity.getApplication()).checkActivities(true);
        show(items("[{name:'Old form', host:'page_l', is_live:false, data:[{key:'id', value:'1', type:'integer'}]},"
                + "{name:'Survey', host:'render_form', is_live:true, data:[{key:'id', value:'7', type:'integer'}]}]"));

        tap(1);
        // Each getNextStartedActivity call removes what it returns, so the second check reads the
        // start caused by the second tap.
        assertEquals(NotFoundActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(2);
        assertEquals(NotFoundActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReusedWebRowLosesItsIconAndTint() {
        List<Item> rows = items("[{name:'Terms', host:'web_link', web_url:'https://example.org/terms', is_live:true},"
                + "{name:'Pay', host:'payment_link', is_live:true, data:[{key:'id', value:'12', type:'integer'}]}]");
        DeeplinkAdapter adapter = new DeeplinkAdapter(activity, rows, false);
        // The holder is made and bound by hand, without layout, so one holder can take two rows in
        // turn, as a recycled row would.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 1);
        ImageView icon = holder.itemView.findViewById(R.id.imgItemLink);

        adapter.onBindViewHolder(holder, 0);
        // The web row sets both a drawable and a colour filter on the icon. Binding the payment
        // row next must clear both, or a reused row would keep the web icon.
        assertTrue(icon.getDrawable() != null && icon.getColorFilter() != null);
        adapter.onBindViewHolder(holder, 1);
        assertTrue(icon.getDrawable() == null && icon.getColorFilter() == null);
        // The payment row has no folder_name, so its folder text must be hidden.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.txtFolderName).getVisibility());
    }
}
