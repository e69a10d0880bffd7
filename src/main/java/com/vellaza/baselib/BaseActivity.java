/*
 * Serves as the abstract base for the app's screens. onCreate inflates the subclass layout, sets
 * up the optional toolbar and builds the navigation drawer with a one-profile account header. It
 * then applies the locale, binds the shared empty-state views and records the opening of any
 * notification that launched the screen. Drawer clicks turn numeric item identifiers into
 * activities named by class-name strings, with a fallback screen when the target is not installed.
 * Subclasses call updateOwnerLayout to style and fill the empty-state block for their screen.
 * logout and handleUnauthorized clear the session and restart the app; everything that reads
 * session needs setupDrawer to have run first, which onCreate does.
 */
package com.vellaza.baselib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.work.Data;
import androidx.work.WorkManager;

import com.vellaza.baselib.activity.NotFoundActivity;
import com.vellaza.baselib.jobs.LogoutUserWorker;
import com.vellaza.baselib.jobs.WorkRequests;
import com.vellaza.baselib.model.Appuser;
import com.vellaza.baselib.model.AppuserInfo;
import com.vellaza.baselib.ui.RippleDrawerItem;
import com.vellaza.baselib.util.AppRestarter;
import com.vellaza.baselib.util.AppSettings;
import com.vellaza.baselib.util.DrawableUtils;
import com.vellaza.baselib.util.LogUtil;
import com.vellaza.language.fonts.FontUtils;
import com.vellaza.language.util.LanguageAppUtils;
import com.vellaza.language.util.ToolbarUtils;
import com.vellaza.language.widget.ApplicationTextView;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;

import java.util.HashMap;

/**
 * Subclasses supply the layout through getLayoutResId; screens that call updateOwnerLayout must
 * include every view id looked up in bindViews, because applyActivityContent uses those fields
 * without null checks.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = LogUtil.makeLogTag(BaseActivity.class);

    private ApiService apiService = ApiClient.createApiService();
    /**
     * Assigned in setupDrawer, so it stays null until onCreate has reached that call;
     * updateOwnerLayout, logout and handleUnauthorized all read it.
     */
    public AppSettings session;

    /**
     * Built in setupDrawer and written into the saved-state bundle in onSaveInstanceState, so it
     * must be non-null whenever the system saves state.
     */
    private com.mikepenz.materialdrawer.AccountHeader accountHeader = null;
    /**
     * Public so subclasses can call selectDrawerItem or change items; it is null only before
     * setupDrawer finishes.
     */
    public com.mikepenz.materialdrawer.Drawer drawer = null;
    public Toolbar toolbar;
    /**
     * Obtained in onCreate and used only by logout to queue the logout worker.
     */
    WorkManager workManager;
    /**
     * Refreshed on every onResume rather than once in onCreate, so a language chosen on another
     * screen is seen when the user comes back.
     */
    protected String locale;

    /**
     * Notification Logger
     */
    private SharedPreferences notificationPrefs;

    /**
     * These view fields are filled by bindViews and are null for any id the subclass layout does
     * not contain.
     */
    public RelativeLayout ownerLayout;
    public LinearLayout nothingToShowBlock;
    public ImageView nothingImage;
    public ImageView ownerEyeOpen, ownerEyeClosed;
    public ImageView mainFeatureImage;
    public ApplicationTextView headerText, activityInfoText, useCaseText, ownerCanSeeText,
            firstPointText, secondPointText, thirdPointText;
    public CardView ownerEyeCard;
    /**
     * Holds the owner-eye card state across clicks; it starts collapsed and is flipped only inside
     * the click listener set by setupOwnerEyeToggle.
     */
    boolean ownerEyeExpanded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, or every lookup returns null.
        setContentView(getLayoutResId());
        // Found here so subclasses can use it right away; setupBackButton looks it up again before
        // styling it.
        backButton = findViewById(R.id.btnBack);

        toolbar = findViewById(R.id.baselib_toolbar_common);
        // The toolbar is optional; without it, setupDrawer still runs but passes a null toolbar to
        // the drawer builder.
        if (toolbar != null) {
            // The toolbar is installed before setupDrawer because the drawer builder attaches its
            // hamburger toggle to this toolbar.
            setSupportActionBar(toolbar);
            ToolbarUtils.styleToolbar(toolbar);
        }

        workManager = WorkManager.getInstance();
        // Besides building the drawer, this call creates the session, so nothing before it may
        // read session.
        setupDrawer(savedInstanceState);
        LanguageAppUtils.applyLocale(this);
        // Runs after the drawer is built and the locale applied, so subclasses that override
        // bindViews can depend on both.
        bindViews();

        Intent intent = getIntent();
        // When a notification started the screen, its creation timestamp string becomes a key
        // stored as true in a private preferences file, marking that notification as opened; a
        // missing extra skips this.
        String notificationCreatedAt = intent.getStringExtra("notification_created_at");
        if (notificationCreatedAt != null) {
            // Any exception from writing the preference is ignored, so recording the notification
            // can never stop the screen from opening.
            try {
                notificationPrefs = getSharedPreferences("Forbinary_NotificationLogger", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = notificationPrefs.edit();
                editor.putBoolean(notificationCreatedAt, true);
                editor.apply();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Public so a subclass can call it again after swapping its content view; each call replaces
     * the fields with fresh lookups.
     */
    public void bindViews() {
        ownerLayout = findViewById(R.id.rlOwnerLayout);
        nothingImage = findViewById(R.id.imgNothingToShow);
        mainFeatureImage = findViewById(R.id.imgMainFeatureImage);
        headerText = findViewById(R.id.txtHeaderText);
        activityInfoText = findViewById(R.id.txtActivityInfo);
        ownerCanSeeText = findViewById(R.id.txtOwnerCansee);
        ownerEyeCard = findViewById(R.id.cardviewOwnerEye);
        ownerEyeOpen = findViewById(R.id.imgOwnerEye);
        ownerEyeClosed = findViewById(R.id.imgOwnerEyeSecond);
        nothingToShowBlock = findViewById(R.id.llNothingToShowBlock);
        useCaseText = findViewById(R.id.txtUseCase);
        firstPointText = findViewById(R.id.txtFirstPointText);
        secondPointText = findViewById(R.id.txtSecondPointText);
        thirdPointText = findViewById(R.id.txtThirdPointText);
    }

    /**
     * Shows the owner layout only when the caller does not ask to hide it and the session reports
     * an owner: hide=false with isOwner true gives VISIBLE, while hide=true always gives GONE. In
     * both cases the empty-state content is then reapplied.
     */
    public void updateOwnerLayout(boolean hideOwnerLayout) {
        if (!hideOwnerLayout && session.isOwner()) {
            ownerLayout.setVisibility(View.VISIBLE);
        } else {
            ownerLayout.setVisibility(View.GONE);
        }
        applyActivityContent();
    }

    public void applyActivityContent() {
        // The primary colour is darkened to 40 % of its HSV value for the icon tint and header
        // text, so a colour with value 1.0 is drawn at 0.4.
        int colorPrimary = darken(getResources().getColor(R.color.primary_color_one));
        nothingImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
        headerText.setTextColor(colorPrimary);
        // OR-ing the underline flag keeps the text view's existing paint flags, such as
        // anti-aliasing, instead of replacing them.
        useCaseText.setPaintFlags(useCaseText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Registers a new click listener on each call; the expanded state is kept in
        // ownerEyeExpanded, so repeated calls do not reset it.
        setupOwnerEyeToggle();

        // Looks up the itemShape layer of the primary-colour layer drawable so only that layer is
        // tinted.
        Drawable drawable = ((LayerDrawable) getResources().getDrawable(
                R.drawable.primary_color_drawable)).findDrawableByLayerId(R.id.itemShape);
        // MULTIPLY mixes the brightened primary colour into the shape's own colour, and alpha 60
        // out of 255 (about 24 %) makes the block background faint.
        drawable.setColorFilter(brighten(
                getResources().getColor(R.color.primary_color_one)),
                PorterDuff.Mode.MULTIPLY);
        drawable.setAlpha(60);
        nothingToShowBlock.setBackground(drawable);

        // The match is on the runtime class's simple name, so renaming a subclass silently drops
        // its content. Screens not listed keep whatever text the layout defines.
        switch (this.getClass().getSimpleName()) {
            // Each matched screen loads its own remote illustration and fills the header, the main
            // info line and the three bullet points from string resources.
            case "FetchFormsActivity":
                loadImage("https://cdn.example/assets/app/forms.png");
                headerText.setText(getResources().getString(R.string.nts_header_forms));
                activityInfoText.setText(getResources().getString(R.string.nts_header_forms_main));
                firstPointText.setText(getResources().getString(R.string.nts_header_forms_point_1));
                secondPointText.setText(getResources().getString(R.string.nts_header_forms_point_2));
                thirdPointText.setText(getResources().getString(R.string.nts_header_forms_point_3));
                break;
            case "ReportActivity":
                loadImage("https://cdn.example/assets/app/report.png");
                headerText.setText(getResources().getString(R.string.nts_header_reports));
                activityInfoText.setText(getResources().getString(R.string.nts_header_report_main));
                firstPointText.setText(getResources().getString(R.string.nts_header_reports_point_1));
                secondPointText.setText(getResources().getString(R.string.nts_header_reports_point_2));
                thirdPointText.setText(getResources().getString(R.string.nts_header_reports_point_3));
                break;
            case "BucketsListActivity":
                loadImage("https://cdn.example/assets/app/info_center.png");
                headerText.setText(getResources().getString(R.string.nts_header_infocenter));
                activityInfoText.setText(getResources().getString(R.string.nts_header_infocenter_main));
                firstPointText.setText(getResources().getString(R.string.nts_header_infocenter_point_1));
                secondPointText.setText(getResources().getString(R.string.nts_header_infocenter_point_2));
                thirdPointText.setText(getResources().getString(R.string.nts_header_infocenter_point_3));
                break;
            case "BroadcastsListActivity":
                loadImage("https://cdn.example/assets/app/broadcast.png");
                headerText.setText(getResources().getString(R.string.nts_header_broadcast));
                activityInfoText.setText(getResources().getString(R.string.nts_header_broadcast_main));
                firstPointText.setText(getResources().getString(R.string.nts_header_broadcast_point_1));
                secondPointText.setText(getResources().getString(R.string.nts_header_broadcast_point_2));
                thirdPointText.setText(getResources().getString(R.string.nts_header_broadcast_point_3));
                break;
            case "TaskListAndFilterActivity":
                loadImage("https://cdn.example/assets/app/task.png");
                headerText.setText(getResources().getString(R.string.nts_header_tasks));
                activityInfoText.setText(getResources().getString(R.string.nts_header_tasks_main));
                firstPointText.setText(getResources().getString(R.string.nts_header_tasks_point_1));
                secondPointText.setText(getResources().getString(R.string.nts_header_tasks_point_2));
                thirdPointText.setText(getResources().getString(R.string.nts_header_tasks_point_3));
                break;
            case "CategoriesListPaymentActivity":
                loadImage("https://cdn.example/assets/app/business_center.png");
                headerText.setText(getResources().getString(R.string.nts_header_products));
                activityInfoText.setText(getResources().getString(R.string.nts_header_products_main));
                firstPointText.setText(getResources().getString(R.string.nts_header_products_point_1));
                secondPointText.setText(getResources().getString(R.string.nts_header_products_point_2));
                thirdPointText.setText(getResources().getString(R.string.nts_header_products_point_3));
                break;
            case "PaymentLinkListActivity":
                // Payment links reuse the business-center illustration that product categories
                // use, but they have their own strings.
                loadImage("https://cdn.example/assets/app/business_center.png");
                headerText.setText(getResources().getString(R.string.nts_header_payment_links));
                activityInfoText.setText(getResources().getString(R.string.nts_header_payment_link_main));
                firstPointText.setText(getResources().getString(R.string.nts_header_payment_links_point_1));
                secondPointText.setText(getResources().getString(R.string.nts_header_payment_links_point_2));
                thirdPointText.setText(getResources().getString(R.string.nts_header_payment_links_point_3));
                break;
            case "FacilitiesListActivity":
                loadImage("https://cdn.example/assets/app/booking.png");
                headerText.setText(getResources().getString(R.string.nts_header_services));
                activityInfoText.setText(getResources().getString(R.string.nts_header_services_main));
                firstPointText.setText(getResources().getString(R.string.nts_header_services_point_1));
                secondPointText.setText(getResources().getString(R.string.nts_header_services_point_2));
                thirdPointText.setText(getResources().getString(R.string.nts_header_services_point_3));
                break;
        }
    }

    /**
     * Each tap toggles the card between two sizes. Collapsed, it is a dimension_normal square that
     * shows the open-eye icon. Expanded, it spans the parent width at the same height and shows
     * the closed-eye icon plus the owner-can-see text.
     */
    public void setupOwnerEyeToggle() {
        ownerEyeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelativeLayout.LayoutParams layoutParams;
                // The dimension is read in pixels and truncated to int; it sets the collapsed
                // width and the height in both states.
                int layoutParamHeightWidth = (int) getResources().getDimension(R.dimen.dimension_normal);
                if (ownerEyeExpanded) {

                    ownerEyeExpanded = false;
                    layoutParams = new RelativeLayout.LayoutParams(
                            layoutParamHeightWidth,
                            layoutParamHeightWidth);
                    ownerEyeOpen.setVisibility(View.VISIBLE);
                    ownerEyeClosed.setVisibility(View.GONE);
                    ownerCanSeeText.setVisibility(View.GONE);
                } else {
                    ownerEyeExpanded = true;
                    layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            layoutParamHeightWidth);
                    ownerEyeOpen.setVisibility(View.GONE);
                    ownerEyeClosed.setVisibility(View.VISIBLE);
                    ownerCanSeeText.setVisibility(View.VISIBLE);
                }
                // The freshly built params carry no rules or margins, so bottom alignment and the
                // margin_5 margins must be added each time; without them the card would jump to
                // the parent's top-left corner.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                int margin5 = (int) getResources().getDimension(R.dimen.margin_5);
                layoutParams.setMargins(margin5, margin5, margin5, margin5);
                ownerEyeCard.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Uses Picasso's context-based entry point, showing the default product image while loading
     * and also when the load fails; mainFeatureImage must already be bound.
     */
    public void loadImage(String url) {
        Picasso.with(this)
                .load(url)
                .placeholder(R.drawable.ic_default_product_image)
                .error(R.drawable.ic_default_product_image)
                .into(mainFeatureImage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        locale = LanguageAppUtils.getSelectedLanguage().getLocale();
    }


    /**
     * The layout resource that onCreate inflates before any view lookup.
     */
    protected abstract int getLayoutResId();

    /**
     * Package-private; set in onCreate and again in setupBackButton.
     */
    Button backButton;

    /**
     * The identifier of the item this screen marked in the drawer, reapplied whenever the drawer
     * closes. It stays 0 until selectDrawerItem is called.
     */
    private long selectedItemId;

    protected void setupDrawer(Bundle savedInstanceState) {
        // The session is created here rather than in onCreate, so any subclass overriding
        // setupDrawer must still assign it before the base methods that read it.
        session = new AppSettings(this);

        HashMap<String, String> userInfo = session.getUserDetails();

        // With no stored user details, both header lines fall back to empty strings; with a map
        // that lacks a key, get returns null for that line.
        String userName = (userInfo != null) ? userInfo.get("name") : "";
        String mobileNumber = (userInfo != null) ? userInfo.get("mobileNumber") : "";

        // The mobile number goes into the profile's email slot, which is the second text line of
        // the account header.
        ProfileDrawerItem profileDrawerItem = new ProfileDrawerItem()
                .withName(userName)
                .withEmail(mobileNumber)
                .withIcon(R.drawable.company_logo);

        // Selection-list switching is disabled for the single profile, and the saved instance
        // restores the header's state after recreation.
        accountHeader = new com.mikepenz.materialdrawer.AccountHeaderBuilder()
                        .withActivity(this)
                        .withHeaderBackground(R.drawable.navigation_header_gradient_bg)
                        .withSelectionListEnabledForSingleProfile(false)
                        .addProfiles(new com.mikepenz.materialdrawer.model.interfaces.IProfile[]{profileDrawerItem})
                        .withTextColor(getResources().getColor(R.color.color_active_text))
                        .withSavedInstance(savedInstanceState)
                        .build();

        // The typeface that FontUtils resolves for font index 2 is applied to every primary item
        // below.
        Typeface typeface = FontUtils.getTypeface(this, FontUtils.getFontName(2));

        // Only the close event matters. Clicks can move the library's highlight to the tapped
        // item, so on close the highlight is put back on selectedItemId. With the default id 0,
        // getDrawerItem finds no item and instanceof fails, so nothing changes.
        com.mikepenz.materialdrawer.Drawer.OnDrawerListener materialDrawerOnDrawerListener = new com.mikepenz.materialdrawer.Drawer.OnDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                selectDrawerItem(selectedItemId);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        };

        DrawableUtils.selectedItemStyle(getResources().getColor(R.color.primary_color_one));

        // The drawer starts with no selection (-1). Share (4) and logout (3) are not selectable,
        // so they never take the highlight. The click handler also maps ids 11, 12, 13, 15 to 18
        // and 20, which only act if an item with that identifier is added to the drawer.
        drawer = new com.mikepenz.materialdrawer.DrawerBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(true)
                .withToolbar(toolbar)
                .withActionBarDrawerToggle(true)
                .withActionBarDrawerToggleAnimated(true)
                .withAccountHeader(accountHeader)
                .withSelectedItem(-1L)
                .addDrawerItems(
                        new PrimaryDrawerItem()
                                .withName(R.string.navigation_home)
                                .withIcon(R.drawable.icon_home)
                                .withIdentifier(2L)
                                .withTypeface(typeface),
                        new PrimaryDrawerItem()
                                .withName(R.string.info_center)
                                .withIcon(R.drawable.icon_info_black)
                                .withIdentifier(6L)
                                .withTypeface(typeface),
                        new PrimaryDrawerItem()
                                .withName(R.string.prapatra)
                                .withIcon(R.drawable.icon_forms_black)
                                .withIdentifier(9L)
                                .withTypeface(typeface),
                        new PrimaryDrawerItem()
                                .withName(R.string.business_center)
                                .withIcon(R.drawable.icon_business_center_black)
                                .withIdentifier(10L)
                                .withTypeface(typeface),
                        new PrimaryDrawerItem()
                                .withName(R.string.broadcast)
                                .withIcon(R.drawable.icon_broadcasts_black)
                                .withIdentifier(5L)
                                .withTypeface(typeface),
                        new PrimaryDrawerItem()
                                .withName(R.string.booking)
                                .withIcon(R.drawable.icon_booking_black)
                                .withIdentifier(14L)
                                .withTypeface(typeface),
                        new PrimaryDrawerItem()
                                .withName(R.string.report)
                                .withIcon(R.drawable.icon_report_black)
                                .withIdentifier(7L)
                                .withTypeface(typeface),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem()
                                .withName(R.string.profile)
                                .withIcon(R.drawable.icon_profile_black)
                                .withIdentifier(8L)
                                .withTypeface(typeface),
                        new PrimaryDrawerItem()
                                .withName(R.string.navigation_change_language)
                                .withIcon(R.drawable.ic_language_menu_icon_black)
                                .withIdentifier(1L)
                                .withTypeface(typeface),
                        new PrimaryDrawerItem()
                                .withName(R.string.navigation_share)
                                .withIcon(R.drawable.icon_share)
                                .withIdentifier(4L)
                                .withTypeface(typeface)
                                .withSelectable(false),
                        new PrimaryDrawerItem()
                                .withName(R.string.navigation_logout)
                                .withIcon(R.drawable.icon_logout)
                                .withIdentifier(3L)
                                .withTypeface(typeface)
                                .withSelectable(false)
                )
                .withCloseOnClick(false)
                .withFooterDivider(true)
                .withFooter(R.layout.nav_footer)
                .withOnDrawerNavigationListener(
                        new com.mikepenz.materialdrawer.Drawer.OnDrawerNavigationListener() {
                            // Returning true reports the toolbar navigation click as handled, and
                            // finish closes this screen instead of the default handling.
                            @Override
                            public boolean onNavigationClickListener(View view) {
                                finish();
                                return true;
                            }
                        })
                .withOnDrawerItemClickListener(new com.mikepenz.materialdrawer.Drawer.OnDrawerItemClickListener() {
                    // Maps the clicked item's identifier to an intent. Because close-on-click is
                    // off, the drawer stays open after a click unless a branch calls closeDrawer,
                    // as the ids 4, 12 and 13 do.
                    @Override
                    public boolean onItemClick(View view, int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem) {
                        Intent intent = null;
                        if (drawerItem != null) {

                            if (drawerItem.getIdentifier() == 1) {
                                intent = new Intent(BaseActivity.this, LanguageSelection.class);
                            } else if (drawerItem.getIdentifier() == 2) {
                                intent = new Intent();
                                // Targets are named by class-name strings, so this library needs
                                // no compile-time link to the modules. A class missing from the
                                // installed app makes startActivity throw
                                // ActivityNotFoundException, which is handled below. CLEAR_TOP
                                // returns to an existing home instance by removing the activities
                                // above it.
                                intent.setClassName(BaseActivity.this, "com.fendaza.teamlatagoel.activity.MainActivity");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            } else if (drawerItem.getIdentifier() == 3) {
                                // Logout leaves intent null, so no activity is started afterwards;
                                // logout itself restarts the app.
                                logout();
                            } else if (drawerItem.getIdentifier() == 8) {
                                intent = new Intent();
                                intent.setClassName(BaseActivity.this, "com.vellaza.profilelib.activity.ProfileActivity");

                            } else if (drawerItem.getIdentifier() == 5) {
                                intent = new Intent();
                                intent.setClassName(BaseActivity.this, "com.vellaza.broadcastlib.activity.BroadcastsListActivity");
                            } else if (drawerItem.getIdentifier() == 6) {
                                intent = new Intent();
                                intent.setClassName(BaseActivity.this, "com.vellaza.infocenterlib.activity.BucketsListActivity");
                            } else if (drawerItem.getIdentifier() == 7) {
                                intent = new Intent();
                                intent.setClassName(BaseActivity.this, "com.vellaza.reportlib.activity.ReportActivity");
                            } else if (drawerItem.getIdentifier() == 9) {
                                intent = new Intent();
                                intent.setClassName(BaseActivity.this, "com.vellaza.formbuilderlib.activity.FetchFormsActivity");
                            } else if (drawerItem.getIdentifier() == 10) {
                                intent = new Intent();
                                intent.setClassName(BaseActivity.this, "com.vellaza.businesscenterlib.activity.BusinessActivity");
                            } else if (drawerItem.getIdentifier() == 11) {
                                intent = new Intent();
                                intent.setClassName(BaseActivity.this, "com.vellaza.taskallocationlib.activity.TaskMainActivity");
                            } else if (drawerItem.getIdentifier() == 14) {
                                intent = new Intent();
                                intent.setClassName(BaseActivity.this, "com.vellaza.bookinglib.activity.FacilitiesListActivity");
                            } else if (drawerItem.getIdentifier() == 12) {
                                drawer.closeDrawer();
                                intent = new Intent();
                                // The extra tells the live-tracking screen it was opened from this
                                // base drawer.
                                intent.putExtra("FROM_BASE_CLASS", true);
                                intent.setClassName(BaseActivity.this, "com.fendaza.livetrackinglib.LiveTrackingActivity");
                            } else if (drawerItem.getIdentifier() == 13) {
                                drawer.closeDrawer();
                                intent = new Intent();
                                intent.setClassName(BaseActivity.this, "com.vellaza.salesiqintegration.ChatZohoActivity");
                            } else if (drawerItem.getIdentifier() == 4) {
                                drawer.closeDrawer();
                                // The share chooser is started right here; the id-4 check below
                                // stops the raw ACTION_SEND intent from also being started a
                                // second time.
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                String shareBody = "https://play.google.com/store/apps/details?id=com.example.memberapp";
                                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(intent, getResources().getString(R.string.navigation_share)));
                            } else if (drawerItem.getIdentifier() == 15) {
                                intent = new Intent();
                                // SINGLE_TOP reuses the target when it is already at the top of
                                // the task instead of stacking a duplicate.
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                intent.setClassName(BaseActivity.this, "com.vellaza.crmlib.activity.CrmOverviewActivity");
                            } else if (drawerItem.getIdentifier() == 16) {
                                intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // Ids 16, 17 and 18 all open the same list activity and differ
                                // only in the type extra: lead, client or deal.
                                intent.putExtra("type", "lead");

                                intent.setClassName(BaseActivity.this, "com.vellaza.crmlib.activity.LeadsListActivity");
                            } else if (drawerItem.getIdentifier() == 17) {
                                intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("type", "client");

                                intent.setClassName(BaseActivity.this, "com.vellaza.crmlib.activity.LeadsListActivity");
                            } else if (drawerItem.getIdentifier() == 18) {
                                intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("type", "deal");

                                intent.setClassName(BaseActivity.this, "com.vellaza.crmlib.activity.LeadsListActivity");
                            } else if (drawerItem.getIdentifier() == 20) {
                                intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.setClassName(BaseActivity.this, "com.vellaza.attendancelib.activity.AttendanceMainActivity");
                            }
                        }
                        // Intent stays null when drawerItem is null or no identifier matched; the
                        // null check comes first, so getIdentifier is never called on a null item.
                        if (intent != null && drawerItem.getIdentifier() != 4) {
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // Any target that cannot be resolved leads to the generic
                                // not-found screen instead of a crash.
                                startActivity(new Intent(BaseActivity.this, NotFoundActivity.class));
                            }
                        }
                        // Returning false leaves the library's default click handling in place,
                        // including its own selection of selectable items.
                        return false;
                    }
                })
                .withOnDrawerListener(materialDrawerOnDrawerListener)
                .withSavedInstance(savedInstanceState)
                .build();

        // The try exists for the checked NameNotFoundException from getPackageInfo; if it is
        // thrown, the footer version text is simply left unset.
        try {
            // With a single language configured, the change-language item (id 1) is passed to
            // drawer.removeItem.
            if (session.getBoolean("isSingleLanguage")) {
                drawer.removeItem(1L);
            }

            // The footer comes from nav_footer, which must contain txtBuildVersion or setText
            // below fails.
            View footerView = drawer.getFooter();
            Context context = getApplicationContext();
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;

            ApplicationTextView versionTextView = footerView
                    .findViewById(R.id.txtBuildVersion);
            versionTextView.setText("Version " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * The drawer and the header each add their state to the bundle before super saves it;
     * setupDrawer restores both through withSavedInstance.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState = drawer.saveInstanceState(outState);
        outState = accountHeader.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * The header and payload are built before clearSession, because afterwards the token and
     * mobile number are no longer in the session. The header has the form "Token
     * token=<token>,mobile_number=<mobile>", and the JSON wraps an info object holding only the
     * mobile number.
     */
    protected void logout() {
        Gson gson = new Gson();
        AppuserInfo appuserInfo = new AppuserInfo();
        appuserInfo.setMobileNumber(session.getMobileNumber());
        Appuser appuser = new Appuser();
        appuser.setAppuser(appuserInfo);
        Data data = new Data.Builder()
                .putString("authorizationHeader", "Token token=" + session.getAuthToken() + ",mobile_number=" + session.getMobileNumber())
                .putString("appuser", gson.toJson(appuser))
                .build();
        session.clearSession();
        // The logout call to the server runs in the background through WorkManager with the
        // captured data. The app restarts at once instead of waiting for the worker.
        workManager.enqueue(WorkRequests.build(
                LogoutUserWorker.class, data, true));
        AppRestarter.restart();
    }

    /**
     * Stores the id first, so the drawer-close listener can reapply it later. Primary items have
     * all selection cleared, then are re-marked 100 ms later on the handler's looper with the
     * primary selected colour and no background animation. Ripple items are marked at once. For
     * any other id, only the stored id changes.
     */
    public void selectDrawerItem(final long id) {
        selectedItemId = id;
        if (drawer.getDrawerItem(id) instanceof PrimaryDrawerItem) {
            drawer.getAdapter().deselect();
            drawer.deselect();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The item is looked up again after the delay and null-checked, so an item
                    // removed in the meantime is skipped.
                    PrimaryDrawerItem selectedDrawerItem = (PrimaryDrawerItem) drawer.getDrawerItem(id);
                    if (selectedDrawerItem != null) {
                        selectedDrawerItem.withSetSelected(true);
                        selectedDrawerItem.withSelectedBackgroundAnimated(false);
                        selectedDrawerItem.withSelectedColor(DrawableUtils.selectedItemStyle(
                                getResources().getColor(R.color.primary_color_one)));
                        drawer.updateItem(selectedDrawerItem);
                    }
                }
            }, 100);

        } else if (drawer.getDrawerItem(id) instanceof RippleDrawerItem) {

            com.mikepenz.materialdrawer.model.interfaces.IDrawerItem selectedDrawerItem = drawer.getDrawerItem(id);
            if (selectedDrawerItem != null) {
                drawer.deselect();
                selectedDrawerItem.withSetSelected(true);
                drawer.updateItem(selectedDrawerItem);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, back closes it instead of leaving the screen.
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Shows the unauthorized message, clears the stored session and restarts the app, sending the
     * user back through the start flow.
     */
    public void handleUnauthorized() {
        Toast.makeText(
                BaseActivity.this,
                getResources().getString(R.string.unauthorized_access),
                Toast.LENGTH_SHORT)
                .show();
        session.clearSession();
        AppRestarter.restart();
    }

    /**
     * The layout must contain btnBack. Its background is a state-list drawable built from the
     * primary colour, and a tap finishes this screen.
     */
    protected void setupBackButton() {

        backButton = findViewById(R.id.btnBack);
        StateListDrawable backStateListDrawable =
                DrawableUtils.createStateListDrawable(getResources().getColor(R.color.primary_color_one));
        backButton.setBackground(backStateListDrawable);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Scales only the HSV value by 1.5, so value 0.4 becomes 0.6 while hue and saturation stay the
     * same; HSVToColor returns a fully opaque colour, so any input alpha is lost.
     */
    public int brighten(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 1.5f; // value component
        return Color.HSVToColor(hsv);
    }

    /**
     * Scales the HSV value by 0.4, so value 0.8 becomes 0.32; as in brighten, the result is fully
     * opaque.
     */
    public int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.4f; // value component
        return Color.HSVToColor(hsv);
    }
}
