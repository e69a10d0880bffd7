/*
 * Runs a booking screen where the user picks a date, a seat count and a duration for one facility,
 * then a time slot and, in the "appuser" allocation mode, a provider, before everything is handed
 * to BookingSummaryActivity. Each change of date, seats or duration clears the current selection
 * and calls loadFacilityProviders. Its Retrofit callback posts a FacilityProviderItem on EventBus,
 * and onFacilityProviderEvent, registered between onStart and onStop, either renders the slots or
 * shows a no-data view. The facility comes from the intent, or, when the screen is opened by id
 * only, from the first response through initFromResponse, which builds the views before they are
 * filled. Selection state lives in a few fields shared by the listeners, and updateContinueButton
 * reads them to decide whether Continue is shown, while TouchConsumer blocks drags so the slot
 * carousel moves only through the chevrons.
 */
package com.vellaza.bookinglib.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.vellaza.baselib.ApiClient;
import com.vellaza.baselib.ApiService;
import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.model.booking_model.DurationMap;
import com.vellaza.baselib.model.booking_model.Facility;
import com.vellaza.baselib.model.booking_model.FacilityProviderModel;
import com.vellaza.baselib.model.booking_model.ServiceProvider;
import com.vellaza.baselib.model.booking_model.ServiceProviderSlot;
import com.vellaza.baselib.model.booking_model.Slot;
import com.vellaza.baselib.ui.ProgressDialogFragment;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.baselib.util.DrawableUtils;
import com.vellaza.bookinglib.R;
import com.vellaza.bookinglib.adapter.DurationAdapter;
import com.vellaza.bookinglib.adapter.ProviderAdapter;
import com.vellaza.bookinglib.adapter.ProviderExpandableAdapter;
import com.vellaza.bookinglib.adapter.NumberOfSeatsListAdapter;
import com.vellaza.bookinglib.adapter.SimpleSlotAdapter;
import com.vellaza.bookinglib.adapter.SlotAdapter;
import com.vellaza.bookinglib.common.ApplicationViewSpinner;
import com.vellaza.bookinglib.common.NonScrollExpandableListView;
import com.vellaza.bookinglib.model.FacilityProviderItem;
import com.vellaza.bookinglib.history.FacilityDetailFragment;
import com.vellaza.bookinglib.history.ProviderDetailFragment;
import com.vellaza.language.model.LocaleInfo;
import com.vellaza.language.util.LanguageAppUtils;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener, and onClick tells controls apart by comparing the
 * clicked view with the cached views, so any control wired in setupViews also needs a matching
 * branch there.
 */
public final class FacilityProviderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Horizontal manager for the slot carousel in the appuser mode. It is built in setupSelectors,
     * attached in showFacilityProviderData, and read by the scroll listener to find the slot that
     * snapped into view.
     */
    private LinearLayoutManager slotLayoutManager;
    /**
     * Three-column grid manager for the plain slot list, used when the facility is not in the
     * appuser mode.
     */
    private GridLayoutManager slotGridLayoutManager;
    private LinearLayoutManager providerLayoutManager;
    /**
     * Carousel adapter, replaced on each successful response. The scroll listener calls it without
     * a null check, so the carousel must not scroll before one is set.
     */
    private SimpleSlotAdapter slotAdapter;
    private SlotAdapter slotGridAdapter;
    private ProviderAdapter providerAdapter;
    private ProviderExpandableAdapter expandableProviderAdapter;
    private ApplicationButton retryButton;
    /**
     * Durations of the current facility. Spinner positions index straight into this list, so the
     * duration adapter and this field must hold the same list.
     */
    private List<? extends DurationMap> durationMapList;
    /**
     * Moment setupSelectors ran. It is the earliest date the picker and the previous-date link
     * accept.
     */
    private Calendar minCalendar;
    /**
     * Null when the facility has no advance-booking limit; the next-date link then never stops.
     */
    private Calendar maxCalendar;
    /**
     * Last response whose success flag was true. It is reset to null at the start of every event
     * and on any failed or empty response, so tab switches and Continue see null after a failure.
     */
    private FacilityProviderModel facilityProviderModel;
    private final ApiService apiService = ApiClient.createApiService();

    /**
     * Full facility when the screen is opened from a list. Otherwise it is a placeholder holding
     * only an id until initFromResponse swaps in the facility from the response.
     */
    private Facility facility;
    private DurationMap selectedDuration;
    /**
     * Provider picked in the per-slot list. The list listener and the expandable listener each
     * null the other field, so at most one of the two holds a provider at a time.
     */
    private ServiceProvider selectedListProvider;
    private ServiceProvider selectedExpandedProvider;
    /**
     * Set only by the expandable-list listener, together with selectedExpandedProvider.
     */
    private ServiceProviderSlot selectedProviderSlot;
    private Slot selectedSlot;
    private DatePickerDialog datePickerDialog;

    /**
     * Day whose slots are requested. It is created with the current time when the activity object
     * is built, and afterwards only its date fields are moved.
     */
    private final Calendar selectedDate = Calendar.getInstance();
    private String facilityLabel;
    private String providerLabel;

    /**
     * True once a full facility is available, either from the intent or after initFromResponse. It
     * keeps the view setup from running a second time.
     */
    private boolean isFromFacilityList;
    /**
     * Index of the carousel slot that last snapped into view; the chevrons scroll relative to it.
     */
    private int selectedSlotPosition;
    /**
     * Starts at 1 and is replaced by the lowest capacity in setupSelectors when that range is not
     * empty. It is sent with every request.
     */
    private int peopleCount = 1;
    /**
     * Amount shown on screen and passed on as PRICE. It stays zero until a priced duration is
     * chosen.
     */
    private int price;

    /**
     * Tab remembered across reloads, so showFacilityProviderData can reopen the same tab and the
     * no-data text matches it.
     */
    private boolean timeTabSelected = true;
    // Set once a request succeeded; hides the retry button on the no-data view.
    private boolean retryHidden;
    private Integer facilityId;
    /**
     * Set on a 404 and read by getLayoutResId.
     */
    private boolean facilityNotFound;

    /**
     * Id-to-view cache, filled lazily by findCachedView.
     */
    private HashMap<Integer, View> viewCache;

    public final DurationMap getSelectedDuration() {
        return this.selectedDuration;
    }

    public final void setSelectedDuration(final DurationMap durationMap) {
        this.selectedDuration = durationMap;
    }

    /**
     * Formats selectedDate as a two-digit day, a two-digit month and a four-digit year separated
     * by dashes, both for the date label and for the summary screen. On any formatting error it
     * logs the error and returns an empty string.
     */
    private String getDisplayDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

        String formattedDate;
        try {
            formattedDate = simpleDateFormat.format(selectedDate.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return formattedDate;
    }

    /**
     * Builds the request date as year-month-day from Calendar fields. MONTH is zero-based, so 1 is
     * added, and neither month nor day is zero-padded: month index 2 and day 5 end the text in
     * "-3-5". The same text goes to the slot request and to BookingSummaryActivity.
     */
    private String getRequestDate() {
        String requestDate = String.valueOf(selectedDate.get(Calendar.YEAR)) + "-" + (selectedDate.get(Calendar.MONTH) + 1) + "-" + selectedDate.get(Calendar.DAY_OF_MONTH);
        return requestDate;
    }

    /**
     * Reads the launch extras and takes one of two start paths. With isFromFacilityList the
     * facility parcel is complete, so the toolbar, views and selectors are set up at once.
     * Otherwise only facility_id is known and setup waits for initFromResponse. Either path then
     * sends the first request with label updating on.
     */
    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        Intent intent = this.getIntent();
        this.facility = intent.getParcelableExtra("facility");
        this.isFromFacilityList = intent.getBooleanExtra("isFromFacilityList", false);
        this.facilityLabel = this.getIntent().getStringExtra("facility_label");
        this.providerLabel = this.getIntent().getStringExtra("provider_label");
        // getIntExtra gives 0 when facility_id is absent, so the placeholder facility then asks
        // for id 0.
        this.facilityId = this.getIntent().getIntExtra("facility_id", 0);
        // A duration passed in here is matched by id in setupSelectors, which selects it in the
        // spinner instead of the first entry.
        this.selectedDuration = (DurationMap) this.getIntent().getParcelableExtra("selectedDuration");

        if (this.isFromFacilityList) {

            // Turning off the drawer indicator and enabling home-as-up shows a back arrow.
            // onOptionsItemSelected handles that arrow through android.R.id.home.
            this.drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
            this.toolbar.setTitle("" + this.facility.getName());
            this.setSupportActionBar(this.toolbar);

            ActionBar actionBar = this.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            this.selectDrawerItem(14L);
            this.setupViews();
            this.setupSelectors();
            this.updateContainersVisibility();

        } else {

            // Placeholder carrying only the id. loadFacilityProviders reads nothing else from it
            // before the response replaces it.
            this.facility = new Facility();
            if (this.facility != null) {
                this.facility.setId(this.facilityId);
            }
        }

        // Passing true lets the first successful response overwrite facilityLabel and
        // providerLabel.
        this.loadFacilityProviders(true);
        // Logs the screen event with the facility id as text.
        AnalyticsUtils.logEvent(this, "ProviderAndSlotSelection", this.facilityId != null ? String.valueOf(this.facilityId.intValue()) : null, null);
    }

    /**
     * Wires every control to onClick and fills the static texts. It runs once, from onCreate or
     * from initFromResponse, after the content view exists, because every lookup goes through
     * findCachedView.
     */
    private void setupViews() {
        ((LinearLayout) this.findCachedView(R.id.llDateContainer)).setOnClickListener(this);
        ((RelativeLayout) this.findCachedView(R.id.rlNoOfPersonSpinner)).setOnClickListener(this);
        ((RelativeLayout) this.findCachedView(R.id.rlDurationSpinner)).setOnClickListener(this);
        ((ApplicationTextView) this.findCachedView(R.id.tvNextDate)).setOnClickListener(this);
        ((ImageView) this.findCachedView(R.id.ivChevronLeft)).setOnClickListener(this);
        ((ImageView) this.findCachedView(R.id.ivChevronRight)).setOnClickListener(this);
        ((ApplicationButton) this.findCachedView(R.id.btnContinue)).setOnClickListener(this);
        ((ApplicationTextView) this.findCachedView(R.id.btnTabResourceRelevant)).setOnClickListener(this);
        ((ApplicationTextView) this.findCachedView(R.id.btnTabTimeRelevant)).setOnClickListener(this);
        // Underlining marks the previous-day and next-day texts as links.
        ApplicationTextView prevTextView = (ApplicationTextView) this.findCachedView(R.id.tvPrevDate);
        prevTextView.setPaintFlags(prevTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ((ApplicationTextView) this.findCachedView(R.id.tvPrevDate)).setOnClickListener(this);
        ApplicationTextView nextTextView = (ApplicationTextView) this.findCachedView(R.id.tvNextDate);
        nextTextView.setPaintFlags(nextTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        ApplicationTextView dateTextView = (ApplicationTextView) this.findCachedView(R.id.tvDate);
        dateTextView.setText(this.getDisplayDate());


        // Fills the resource tab caption by formatting the check_resource_relevant_slots string
        // with providerLabel. Without a label, the caption from the layout stays.
        if (providerLabel != null) {

            ApplicationTextView textView = (ApplicationTextView) this.findCachedView(R.id.btnTabResourceRelevant);
            if (textView != null) {
                String string = getResources().getString(R.string.check_resource_relevant_slots);
                Object[] formatArgs = new Object[]{this.providerLabel};
                String tabText = String.format(string, Arrays.copyOf(formatArgs, formatArgs.length));
                textView.setText(tabText);
            }
        }

        // The retry button is looked up directly instead of through the cache and kept in a field.
        // onClick recognises it by that field, and showNoData toggles its visibility.
        retryButton = (ApplicationButton) findViewById(R.id.btnTryAgain);
        StateListDrawable drawable = DrawableUtils.createStateListDrawable(getResources().getColor(R.color.primary_color_one));
        if (retryButton != null) {
            retryButton.setBackground(drawable);
        }

        if (retryButton != null) {
            retryButton.setOnClickListener(this);
        }

        // The seats caption uses the seats_label extra when it is given, else the seats string.
        // The same extra is forwarded to the summary screen.
        String seatLabel = this.getIntent().getStringExtra("seats_label");

        ApplicationTextView tvSeatsTitle = (ApplicationTextView) this.findCachedView(R.id.tvSeatsTitle);
        tvSeatsTitle.setText(null != seatLabel ? seatLabel : getString(R.string.seats));
    }

    /**
     * Builds the seat and duration spinners, the initial price, the slot carousel behaviour and
     * the date picker limits from the current facility. It needs a facility whose capacity, price
     * and duration fields are filled, so it runs only once such a facility is known. The listeners
     * attached here reload the slots on every change.
     */
    private void setupSelectors() {
        final ArrayList noOfPersonList = new ArrayList();
        // Seat choices run from capacityMin to capacityMax inclusive: a minimum of 2 and a maximum
        // of 4 give 2, 3 and 4. When the minimum exceeds the maximum the list stays empty, and
        // peopleCount keeps its previous value.
        int personCount = this.facility.getCapacityMin();

        Integer capacityMax = this.facility.getCapacityMax();
        int maxPersonCount = capacityMax;
        if (personCount <= maxPersonCount) {
            while (true) {
                noOfPersonList.add(personCount);
                if (personCount == maxPersonCount) {
                    break;
                }

                ++personCount;
            }
        }

        NumberOfSeatsListAdapter seatsAdapter = new NumberOfSeatsListAdapter(this, noOfPersonList);
        ApplicationViewSpinner spinner = (ApplicationViewSpinner) this.findCachedView(R.id.noOfPersonViewSpinner);
        if (spinner != null) {
            spinner.setAdapter((BaseAdapter) seatsAdapter);
        }

        if (noOfPersonList.size() > 0) {
            // The spinner's listener is not attached yet, so the count it shows is taken here.
            peopleCount = ((Number) noOfPersonList.get(0)).intValue();
            spinner = (ApplicationViewSpinner) this.findCachedView(R.id.noOfPersonViewSpinner);
            if (spinner != null) {
                spinner.setSelection(0);
            }
        }

        // The duration spinner gets this same list object, so the positions it reports index
        // durationMapList directly.
        this.durationMapList = this.facility != null ? this.facility.getDurationMapList() : null;

        DurationAdapter durationAdapter = new DurationAdapter(this, this.durationMapList);
        spinner = (ApplicationViewSpinner) this.findCachedView(R.id.durationSpinner);
        if (spinner != null) {
            spinner.setAdapter((BaseAdapter) durationAdapter);
        }

        boolean durationListEmpty = true;
        if (this.durationMapList != null) {
            durationListEmpty = this.durationMapList.isEmpty();
        }

        if (!durationListEmpty) {
            // A duration passed by the caller is selected by id. If no id matches, the spinner
            // keeps its default position while selectedDuration still holds the passed object.
            if (this.selectedDuration != null) {
                int durationCount = this.durationMapList.size();

                for (int index = 0; index < durationCount; ++index) {
                    String durationId = this.durationMapList.get(index).getId();
                    DurationMap duration = this.selectedDuration;

                    if (Objects.equals(durationId, duration.getId())) {
                        spinner = (ApplicationViewSpinner) this.findCachedView(R.id.durationSpinner);
                        if (spinner != null) {
                            spinner.setSelection(index);
                        }
                    }
                }
            } else {
                // Without a preselected duration, the first one becomes current, and the price and
                // the request then use it.
                spinner = (ApplicationViewSpinner) this.findCachedView(R.id.durationSpinner);
                if (spinner != null) {
                    spinner.setSelection(0);
                }

                this.selectedDuration = this.durationMapList.get(0);
            }

            // With a single duration there is nothing to choose, so the row loses its background
            // and stops responding to taps.
            if (this.durationMapList.size() == 1) {
                RelativeLayout durationLayout = (RelativeLayout) this.findCachedView(R.id.rlDurationSpinner);
                if (durationLayout != null) {
                    durationLayout.setBackgroundColor(this.getResources().getColor(R.color.color_transparent));
                }

                durationLayout = (RelativeLayout) this.findCachedView(R.id.rlDurationSpinner);
                if (durationLayout != null) {
                    durationLayout.setClickable(false);
                }

                spinner = (ApplicationViewSpinner) this.findCachedView(R.id.durationSpinner);
                if (spinner != null) {
                    spinner.setClickable(false);
                }
            }
        }

        Boolean hasPrice = this.facility.getHasPrice();

        // Initial price is for the initial seat count; the seat listener recomputes it when another
        // count is picked.
        if (hasPrice && this.selectedDuration != null) {
            LinearLayout priceContainer = (LinearLayout) this.findCachedView(R.id.llPriceContainer);
            if (priceContainer != null) {
                priceContainer.setVisibility(View.VISIBLE);
            }

            DurationMap duration = this.selectedDuration;
            Integer durationPrice = duration.getPrice();

            // Per-person pricing multiplies the duration price by peopleCount, e.g. 2 seats at 150
            // gives 300. Otherwise the duration price is used as is.
            this.price = this.facility.getIsPricePerPerson() ? peopleCount * durationPrice : durationPrice;
            // The price is formatted by AnalyticsUtils.formatPrice and shown with a trailing "
            // /-".
            String formattedPrice = AnalyticsUtils.formatPrice("" + String.valueOf(this.price));
            ApplicationTextView pricePerPerson = (ApplicationTextView) this.findCachedView(R.id.tvPricePerPerson);
            pricePerPerson.setText(formattedPrice + " /-");
        } else {
            // Without a price, the price row is hidden and the seat row gets 10dp of bottom
            // padding in its place.
            LinearLayout container = (LinearLayout) this.findCachedView(R.id.llNoOfPersonContainer);

            container.setPadding(0, 0, 0, AnalyticsUtils.dpToPx(10));
            container = (LinearLayout) this.findCachedView(R.id.llPriceContainer);
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        }

        // A seat change recomputes the price, then drops the current slot and provider choice and
        // reloads. peopleCount is a request parameter, so the slots on offer may change.
        spinner = (ApplicationViewSpinner) this.findCachedView(R.id.noOfPersonViewSpinner);
        if (spinner != null) {
            spinner.setOnItemSelectedListener(new ApplicationViewSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(BaseAdapter baseAdapter, int pos) {

                    peopleCount = ((Number) noOfPersonList.get(pos)).intValue();

                    Boolean facilityHasPrice = facility.getHasPrice();

                    if (facilityHasPrice && getSelectedDuration() != null) {

                        DurationMap duration = getSelectedDuration();

                        // A negative duration price leaves both the shown price and the price
                        // field as they were.
                        if (duration.getPrice() >= 0) {
                            Boolean isPricePerPerson = facility.getIsPricePerPerson();

                            // Per-person pricing multiplies by the seat count, e.g. 3 seats at 150
                            // gives 450. Otherwise the duration price is the whole price.
                            if (isPricePerPerson) {
                                Integer durationPrice = getSelectedDuration().getPrice();
                                price = peopleCount * durationPrice;
                            } else {
                                Integer durationPrice = getSelectedDuration().getPrice();
                                price = durationPrice;
                            }

                            String formattedPrice = AnalyticsUtils.formatPrice("" + String.valueOf(price));
                            ApplicationTextView pricePerPerson = (ApplicationTextView) findCachedView(R.id.tvPricePerPerson);
                            pricePerPerson.setText(formattedPrice + " /-");
                        }
                    }

                    // Clearing before the reload leaves no slot or provider from the old response
                    // in the fields that Continue passes on.
                    clearSelection();
                    loadFacilityProviders(false);
                }
            });
        }

        // A duration change follows the same steps as a seat change, since the duration value is
        // also a request parameter.
        spinner = (ApplicationViewSpinner) this.findCachedView(R.id.durationSpinner);
        if (spinner != null) {
            spinner.setOnItemSelectedListener(new ApplicationViewSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(BaseAdapter baseAdapter, int pos) {

                    // Stores the entry at the spinner position in durationMapList.
                    setSelectedDuration(durationMapList.get(pos));

                    Boolean facilityHasPrice = facility.getHasPrice();

                    if (facilityHasPrice && getSelectedDuration() != null) {

                        DurationMap duration = getSelectedDuration();

                        if (duration.getPrice() >= 0) {
                            Boolean isPricePerPerson = facility.getIsPricePerPerson();

                            if (isPricePerPerson) {
                                Integer durationPrice = getSelectedDuration().getPrice();
                                price = peopleCount * durationPrice;
                            } else {
                                Integer durationPrice = getSelectedDuration().getPrice();
                                price = durationPrice;
                            }

                            String formattedPrice = AnalyticsUtils.formatPrice("" + String.valueOf(price));
                            ApplicationTextView pricePerPerson = (ApplicationTextView) findCachedView(R.id.tvPricePerPerson);
                            if (pricePerPerson != null) {
                                pricePerPerson.setText(formattedPrice + " /-");
                            }
                        }
                    }

                    FacilityProviderActivity.this.clearSelection();
                    FacilityProviderActivity.this.loadFacilityProviders(false);
                }
            });
        }

        // When the facility does not allow more seats, the seat row is hidden and peopleCount
        // keeps the value set above.
        boolean allowIncreasedCapacity = this.facility.getAllowIncreasedCapacity();
        if (!allowIncreasedCapacity) {
            LinearLayout noOfPersonContainer = (LinearLayout) this.findCachedView(R.id.llNoOfPersonContainer);

            noOfPersonContainer.setVisibility(View.GONE);
        }

        (new PagerSnapHelper()).attachToRecyclerView((RecyclerView) this.findCachedView(R.id.rvSlotSelector));
        // PagerSnapHelper makes the carousel stop on one slot at a time, so after each scroll a
        // single slot is fully visible.
        this.slotLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        // On every stop, the first fully visible slot becomes the current one. Its providers are
        // listed, selectedSlot and selectedSlotPosition follow it, and any list provider choice is
        // dropped. The listener reads slotAdapter and facilityProviderModel directly, so it relies
        // on a successful response having set both.
        RecyclerView slotSelector = (RecyclerView) this.findCachedView(R.id.rvSlotSelector);

        slotSelector.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = slotLayoutManager;

                    // It returns -1 when no item is fully visible. That is why the slot lookup below is
                    // guarded by >= 0.
                    int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                    SimpleSlotAdapter adapter = slotAdapter;

                    // The position reaches the adapter even when it is -1, before the guard below.
                    adapter.setSelectedPosition(firstVisibleItem);
                    if (firstVisibleItem >= 0) {
                        ImageView chevron = (ImageView) findCachedView(R.id.ivChevronLeft);
                        if (chevron != null) {
                            chevron.setVisibility(View.VISIBLE);
                        }

                        chevron = (ImageView) findCachedView(R.id.ivChevronRight);
                        if (chevron != null) {
                            chevron.setVisibility(View.VISIBLE);
                        }

                        FacilityProviderModel model = facilityProviderModel;

                        Slot visibleSlot = model.getSlots().get(firstVisibleItem);
                        showProvidersForSlot(visibleSlot, firstVisibleItem);

                        model = facilityProviderModel;

                        selectedSlot = model.getSlots().get(firstVisibleItem);
                        selectedSlotPosition = firstVisibleItem;
                        selectedListProvider = null;
                        updateContinueButton();
                    }

                    // The left chevron hides on the first slot and the right one on the last. With
                    // a single slot both checks pass, so both chevrons hide.
                    if (firstVisibleItem == 0) {
                        ImageView chevron = (ImageView) findCachedView(R.id.ivChevronLeft);
                        if (chevron != null) {
                            chevron.setVisibility(View.GONE);
                        }
                    }

                    FacilityProviderModel model = facilityProviderModel;

                    if (firstVisibleItem == model.getSlots().size() - 1) {
                        ImageView chevron = (ImageView) findCachedView(R.id.ivChevronRight);
                        if (chevron != null) {
                            chevron.setVisibility(View.GONE);
                        }
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // TouchConsumer returns true for every touch, so the user cannot drag the carousel. It
        // moves only through smoothScrollToPosition, called from the chevrons.
        RecyclerView slotSelectorView = (RecyclerView) this.findCachedView(R.id.rvSlotSelector);
        if (slotSelectorView != null) {
            slotSelectorView.setOnTouchListener(TouchConsumer.INSTANCE);
        }

        // minCalendar is taken now, while selectedDate was created earlier with the activity
        // object. selectedDate is therefore not after minCalendar on the first day, which keeps
        // the previous-date link inactive there; it starts invisible for the same reason.
        this.minCalendar = Calendar.getInstance();
        ApplicationTextView prevDate = (ApplicationTextView) this.findCachedView(R.id.tvPrevDate);
        if (prevDate != null) {
            prevDate.setVisibility(View.INVISIBLE);
        }

        // Picking a date in the dialog moves selectedDate, refreshes the label, clears the choice
        // and reloads, just like the previous-day and next-day links.
        this.datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                selectedDate.set(year, month, dayOfMonth);
                ApplicationTextView tvDate = (ApplicationTextView) findCachedView(R.id.tvDate);
                if (tvDate != null) {
                    tvDate.setText(getDisplayDate());
                }

                clearSelection();
                loadFacilityProviders(false);
            }
        }, this.selectedDate.get(Calendar.YEAR), this.selectedDate.get(Calendar.MONTH), this.selectedDate.get(Calendar.DAY_OF_MONTH));

        DatePicker datePicker = this.datePickerDialog.getDatePicker();
        Calendar minDate = this.minCalendar;

        // The lower bound is one second before minCalendar, so it lies just before the moment
        // minCalendar was captured.
        datePicker.setMinDate(minDate.getTimeInMillis() - 1000L);

        // The upper bound is today plus advanceBookingDays; for example, 7 gives a date seven days
        // ahead. HOUR and MINUTE are set to 0, while seconds and milliseconds stay as captured.
        // Without advanceBookingDays there is no upper bound and maxCalendar stays null.
        Integer advanceBookingDays = this.facility.getAdvanceBookingDays();
        if (null != advanceBookingDays) {

            this.maxCalendar = Calendar.getInstance();
            Calendar maxDate = this.maxCalendar;
            if (maxDate != null) {

                advanceBookingDays = this.facility.getAdvanceBookingDays();

                maxDate.add(Calendar.DATE, advanceBookingDays);
            }

            if (this.maxCalendar != null) {
                this.maxCalendar.set(Calendar.HOUR, 0);
            }

            if (this.maxCalendar != null) {
                this.maxCalendar.set(Calendar.MINUTE, 0);
            }

            DatePicker maxDatePicker = this.datePickerDialog.getDatePicker();
            maxDate = this.maxCalendar;

            maxDatePicker.setMaxDate(maxDate.getTimeInMillis());
            maxDate = this.maxCalendar;

            // compareTo compares the two instants in milliseconds. The next-date link starts
            // hidden only when they match.
            if (maxDate.compareTo(this.minCalendar) == 0) {
                ApplicationTextView nextDate = (ApplicationTextView) this.findCachedView(R.id.tvNextDate);
                if (nextDate != null) {
                    nextDate.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Requests slots for the facility, selectedDate, peopleCount and the current duration, with a
     * progress dialog shown until the callback runs. Apart from dismissing that dialog, the
     * callback updates no views: it posts a FacilityProviderItem, which onFacilityProviderEvent
     * handles. When updateLabel is true, a successful body replaces facilityLabel and
     * providerLabel.
     */
    private void loadFacilityProviders(final boolean updateLabel) {
        ProgressDialogFragment.show(this);
        // Reset so that a failed request shows the retry button; only a successful response sets
        // it again.
        retryHidden = false;
        LocaleInfo localeInfo = LanguageAppUtils.getSelectedLanguage();
        this.locale = localeInfo.getLocale();
        DurationMap duration = selectedDuration;
        // With no current duration, null is sent for the duration parameter.
        Integer durationValue = null;
        if (duration != null) {
            durationValue = duration.getDuration();
        }

        String token = this.session.getAuthToken();
        // The header has the form "Token token=<auth token>,mobile_number=<mobile number>", with
        // both values taken from the session.
        String authHeader = "Token token=" + token + ",mobile_number=" + this.session.getMobileNumber();


        ApiService service = this.apiService;
        String locale = this.locale;
        Facility requestFacility = this.facility;

        // The facility id is unboxed for the request, so facility must carry a non-null id before
        // the first call.
        Integer requestFacilityId = requestFacility.getId();

        service.getFacilitySlots(authHeader, locale, "" + requestFacilityId.intValue(), getRequestDate(), peopleCount, durationValue).enqueue(new Callback<FacilityProviderModel>() {
            @Override
            public void onResponse(Call<FacilityProviderModel> call, Response<FacilityProviderModel> response) {
                ProgressDialogFragment.dismissProgress();
                // isSuccessful accepts any 2xx code, but onFacilityProviderEvent treats only 200
                // and 201 as success. Any other 2xx code is therefore handled there as a failure
                // with that code.
                if (response.isSuccessful()) {
                    if (updateLabel && response.body() != null) {
                        facilityLabel = response.body().getFacilityLabel();
                        providerLabel = response.body().getProviderLabel();
                    }

                    // Set for any successful HTTP response, even if the body later reports no
                    // data, so that no-data view appears without a retry button.
                    retryHidden = true;
                    EventBus.getDefault().post(new FacilityProviderItem(response.body(), response.code()));
                } else {
                    // A non-2xx response posts a null model with the real status, so the
                    // subscriber can tell 401 and 404 apart.
                    EventBus.getDefault().post(new FacilityProviderItem((FacilityProviderModel) null, response.code()));
                }
            }

            @Override
            public void onFailure(Call<FacilityProviderModel> call, Throwable t) {
                ProgressDialogFragment.dismissProgress();
                // A transport failure posts status 0, which the subscriber maps to the no-internet
                // message.
                EventBus.getDefault().post(new FacilityProviderItem((FacilityProviderModel) null, 0));
            }
        });
    }

    /**
     * The layout depends on facilityNotFound, which onFacilityProviderEvent sets before calling
     * setContentView with this result.
     */
    @Override
    protected int getLayoutResId() {
        return this.facilityNotFound ? R.layout.activity_not_found : R.layout.activity_facility_provider;
    }

    /**
     * Dispatches by identity against the cached views. The first matching branch wins, and the
     * retry button is checked last, through its field.
     */
    @Override
    public void onClick(View v) {
        // The resource tab switches the highlight and drops every selection, including the
        // adapters' own highlights. It then shows the provider-first container, or a no-provider
        // message when no successful data is loaded.
        if (v == this.findCachedView(R.id.btnTabResourceRelevant)) {

            this.timeTabSelected = false;

            ApplicationTextView tab = (ApplicationTextView) this.findCachedView(R.id.btnTabResourceRelevant);
            if (tab != null) {
                tab.setBackgroundColor(this.getResources().getColor(R.color.primary_color_one));
            }

            tab = (ApplicationTextView) this.findCachedView(R.id.btnTabResourceRelevant);
            if (tab != null) {
                tab.setTextColor(this.getResources().getColor(R.color.color_white));
            }

            tab = (ApplicationTextView) this.findCachedView(R.id.btnTabTimeRelevant);
            if (tab != null) {
                tab.setBackgroundColor(this.getResources().getColor(R.color.color_white));
            }

            tab = (ApplicationTextView) this.findCachedView(R.id.btnTabTimeRelevant);
            if (tab != null) {
                tab.setTextColor(this.getResources().getColor(R.color.color_active_text));
            }

            // The adapters are cleared only when both exist, which is the case after a successful
            // appuser response.
            if (this.providerAdapter != null && this.expandableProviderAdapter != null) {
                if (this.providerAdapter != null) {
                    this.providerAdapter.clearSelection();
                }

                if (this.expandableProviderAdapter != null) {
                    this.expandableProviderAdapter.clearSelection();
                }
            }

            this.clearSelection();
            // With every selection cleared, this call always hides Continue.
            this.updateContinueButton();
            if (this.facilityProviderModel != null) {
                LinearLayout container = (LinearLayout) this.findCachedView(R.id.llTimeRelevantContainer);
                if (container != null) {
                    container.setVisibility(View.GONE);
                }

                container = (LinearLayout) this.findCachedView(R.id.llResourceRelevantContainer);
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                }
            } else {

                // The message formats txt_no_provider_available with providerLabel and appends the
                // select-another-date hint on a new line.
                String fmtText = getResources().getString(R.string.txt_no_provider_available);
                Object[] formatArgs = new Object[]{this.providerLabel};
                String noProviderText = String.format(fmtText, Arrays.copyOf(formatArgs, formatArgs.length));
                showNoData(noProviderText + ",\n" + getResources().getString(R.string.txt_select_another_date));
            }

        } else if (v == this.findCachedView(R.id.btnTabTimeRelevant)) {

            // The time tab mirrors the resource tab, using the slot-first container instead.
            this.timeTabSelected = true;

            ApplicationTextView tab = (ApplicationTextView) this.findCachedView(R.id.btnTabTimeRelevant);
            if (tab != null) {
                tab.setBackgroundColor(this.getResources().getColor(R.color.primary_color_one));
            }

            tab = (ApplicationTextView) this.findCachedView(R.id.btnTabTimeRelevant);
            if (tab != null) {
                tab.setTextColor(this.getResources().getColor(R.color.color_white));
            }

            tab = (ApplicationTextView) this.findCachedView(R.id.btnTabResourceRelevant);
            if (tab != null) {
                tab.setBackgroundColor(this.getResources().getColor(R.color.color_white));
            }

            tab = (ApplicationTextView) this.findCachedView(R.id.btnTabResourceRelevant);
            if (tab != null) {
                tab.setTextColor(this.getResources().getColor(R.color.color_active_text));
            }

            if (this.providerAdapter != null && this.expandableProviderAdapter != null) {
                if (this.providerAdapter != null) {
                    this.providerAdapter.clearSelection();
                }

                if (this.expandableProviderAdapter != null) {
                    this.expandableProviderAdapter.clearSelection();
                }
            }

            this.clearSelection();
            this.updateContinueButton();
            if (this.facilityProviderModel != null) {
                LinearLayout container = (LinearLayout) this.findCachedView(R.id.llTimeRelevantContainer);
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                }

                container = (LinearLayout) this.findCachedView(R.id.llResourceRelevantContainer);
                if (container != null) {
                    container.setVisibility(View.GONE);
                }
            } else {

                this.showNoData(getResources().getString(R.string.txt_no_slots_available) + ",\n" + getResources().getString(R.string.txt_select_another_date));
            }

        } else if (v == this.findCachedView(R.id.llDateContainer)) {
            if (this.datePickerDialog != null) {
                this.datePickerDialog.show();
            }

        } else if (v == this.findCachedView(R.id.rlDurationSpinner)) {

            // A tap on the whole duration row is forwarded to the spinner, so the row acts as one
            // control.
            ApplicationViewSpinner durationSpinner = (ApplicationViewSpinner) this.findCachedView(R.id.durationSpinner);
            if (durationSpinner != null) {
                durationSpinner.performClick();
            }

        } else if (v == this.findCachedView(R.id.rlNoOfPersonSpinner)) {

            ApplicationViewSpinner personSpinner = (ApplicationViewSpinner) this.findCachedView(R.id.noOfPersonViewSpinner);

            personSpinner.performClick();

        } else if (v == this.findCachedView(R.id.btnContinue)) {
            // Passes the full selection to the summary screen. The provider is the list choice
            // when set, else the expandable choice, and both are null in grid mode.
            // SELECTED_PROVIDER_SLOT is set only by the expandable list. Both date forms are sent:
            // the display text and the request text.
            Intent summaryIntent = new Intent(this, BookingSummaryActivity.class);
            summaryIntent.putExtra("facility", (Parcelable) this.facility);
            summaryIntent.putExtra("FACILITY_PROVIDER", (Parcelable) this.facilityProviderModel);
            summaryIntent.putExtra("SELECTED_DATE", this.getDisplayDate());
            summaryIntent.putExtra("SELECTED_DATE_FOR_REQUEST", this.getRequestDate());
            summaryIntent.putExtra("SELECTED_SLOT", (Parcelable) this.selectedSlot);
            summaryIntent.putExtra("SELECTED_PROVIDER_SLOT", (Parcelable) this.selectedProviderSlot);
            summaryIntent.putExtra("SELECTED_DURATION", (Parcelable) this.selectedDuration);

            Parcelable provider;
            if (this.selectedListProvider != null) {
                provider = (Parcelable) this.selectedListProvider;
            } else {
                provider = (Parcelable) this.selectedExpandedProvider;
            }

            summaryIntent.putExtra("SELECTED_PROVIDER", provider);
            summaryIntent.putExtra("SELECTED_PEOPLE_COUNT", this.peopleCount);
            summaryIntent.putExtra("PRICE", this.price);
            summaryIntent.putExtra("seats_label", this.getIntent().getStringExtra("seats_label"));
            // CLEAR_TOP closes any activities above an existing instance of the summary screen in
            // the task instead of stacking another one.
            summaryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(summaryIntent);

        } else if (v == this.findCachedView(R.id.ivChevronLeft)) {

            // Scrolling changes no state here. The carousel scroll listener updates
            // selectedSlotPosition and the selection once the scroll settles.
            if (this.selectedSlotPosition > 0) {
                RecyclerView slotSelector = (RecyclerView) this.findCachedView(R.id.rvSlotSelector);

                slotSelector.smoothScrollToPosition(this.selectedSlotPosition - 1);
            }

        } else if (v == this.findCachedView(R.id.ivChevronRight)) {
            FacilityProviderModel model = this.facilityProviderModel;

            // Scrolls one slot forward from selectedSlotPosition; the scroll listener hides the
            // right chevron on the last slot.
            if (model.getSlots().size() > this.selectedSlotPosition) {
                RecyclerView slotSelector = (RecyclerView) this.findCachedView(R.id.rvSlotSelector);

                slotSelector.smoothScrollToPosition(this.selectedSlotPosition + 1);
            }

        } else if (v == this.findCachedView(R.id.tvPrevDate)) {

            // Steps back a day only while selectedDate is after minCalendar. selectedDate keeps
            // the time of day it was created with, which is not later than minCalendar. So once
            // the user is back on the first day, the next press fails this check and hides the
            // link.
            if (this.selectedDate.after(this.minCalendar)) {
                ApplicationTextView dateView = (ApplicationTextView) this.findCachedView(R.id.tvNextDate);
                if (dateView != null) {
                    dateView.setVisibility(View.VISIBLE);
                }

                // Calendar.add rolls over month and year ends, and the dialog is kept in step so
                // it opens on the same day.
                this.selectedDate.add(Calendar.DATE, -1);
                if (this.datePickerDialog != null) {
                    this.datePickerDialog.updateDate(this.selectedDate.get(Calendar.YEAR), this.selectedDate.get(Calendar.MONTH), this.selectedDate.get(Calendar.DAY_OF_MONTH));
                }

                dateView = (ApplicationTextView) this.findCachedView(R.id.tvDate);
                if (dateView != null) {
                    dateView.setText(this.getDisplayDate());
                }

                this.clearSelection();
                this.loadFacilityProviders(false);
            } else {
                ApplicationTextView prevDate = (ApplicationTextView) this.findCachedView(R.id.tvPrevDate);
                if (prevDate != null) {
                    prevDate.setVisibility(View.INVISIBLE);
                }
            }

        } else if (v == this.findCachedView(R.id.tvNextDate)) {

            // When maxCalendar is null (no advance limit), the next-date step always moves on.
            if (this.maxCalendar == null || this.selectedDate.before(this.maxCalendar)) {
                // The check uses the date before the step. The link therefore hides only on a
                // later press that fails the check, not right after the last allowed day is
                // reached.
                ApplicationTextView dateView = (ApplicationTextView) this.findCachedView(R.id.tvPrevDate);
                if (dateView != null) {
                    dateView.setVisibility(View.VISIBLE);
                }

                this.selectedDate.add(Calendar.DATE, 1);
                if (this.datePickerDialog != null) {
                    this.datePickerDialog.updateDate(this.selectedDate.get(Calendar.YEAR), this.selectedDate.get(Calendar.MONTH), this.selectedDate.get(Calendar.DAY_OF_MONTH));
                }

                dateView = (ApplicationTextView) this.findCachedView(R.id.tvDate);
                if (dateView != null) {
                    dateView.setText(this.getDisplayDate());
                }

                this.clearSelection();
                this.loadFacilityProviders(false);
            } else {
                ApplicationTextView nextDate = (ApplicationTextView) this.findCachedView(R.id.tvNextDate);
                if (nextDate != null) {
                    nextDate.setVisibility(View.INVISIBLE);
                }
            }

        } else if (v == this.retryButton) {

            // Retry reloads with label updating on, like the first request.
            this.loadFacilityProviders(true);

        }
    }

    /**
     * Handles the outcome posted by loadFacilityProviders. EventBus delivers it only while the
     * activity is registered, between onStart and onStop. On Android, Retrofit runs its callbacks
     * on the main thread, and the default posting mode keeps that thread, so the views below are
     * changed on the main thread.
     */
    @Subscribe
    public final void onFacilityProviderEvent(FacilityProviderItem facilityProviderEvent) {

        // Cleared first so that, on every path except a successful body, the tabs and Continue see
        // no data from an earlier response.
        this.facilityProviderModel = (FacilityProviderModel) null;
        // The event carries the HTTP status. 0 is the value loadFacilityProviders
        // posts from onFailure, so it is shown as a network error rather than a server error.
        if (facilityProviderEvent.getResponseCode() != 200 && facilityProviderEvent.getResponseCode() != 201) {
            // A 401 is passed to handleUnauthorized.
            if (facilityProviderEvent.getResponseCode() == 401) {
                this.handleUnauthorized();
            } else if (facilityProviderEvent.getResponseCode() == 404) {

                this.facilityNotFound = true;
                // Switching facilityNotFound before setContentView makes getLayoutResId return the
                // not-found layout, whose back button is then wired.
                this.setContentView(getLayoutResId());
                this.setupBackButton();

            } else if (facilityProviderEvent.getResponseCode() == 0) {

                String message = this.getResources().getString(R.string.no_internet);
                this.showNoData(message);
                Toast.makeText(this, this.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

            } else {

                // Any other status, including 2xx codes other than 200 and 201, shows a generic
                // failure both in the no-data view and as a toast.
                String message = this.getResources().getString(R.string.api_request_failed);
                this.showNoData(message);
                Toast.makeText(this, this.getResources().getString(R.string.api_request_failed), Toast.LENGTH_SHORT).show();
            }

        } else {

            // A body whose success flag is true is kept and rendered; anything else falls through
            // to the no-data branch.
            this.facilityProviderModel = facilityProviderEvent.getProvider();
            FacilityProviderModel model = this.facilityProviderModel;
            Boolean success = null;
            if (model != null) {
                success = model.getSuccess();
            }

            // A 2xx response with a null body or a null success flag takes the no-data branch.
            if (Boolean.TRUE.equals(success)) {
                this.showFacilityProviderData();
            } else {
                // When the screen was opened by id, setup still runs from the response before the
                // no-data view appears, so the screen gets its toolbar and selectors even without
                // slots.
                if (!this.isFromFacilityList) {
                    this.initFromResponse();
                }

                // initFromResponse reads the model, so it is cleared only after that call.
                this.facilityProviderModel = (FacilityProviderModel) null;
                // The message follows the open tab: no slots on the time tab, no provider on the
                // resource tab.
                if (this.timeTabSelected) {
                    this.showNoData(getResources().getString(R.string.txt_no_slots_available) + ",\n" + getResources().getString(R.string.txt_select_another_date));
                } else {

                    String fmtText = getResources().getString(R.string.txt_no_provider_available);
                    Object[] formatArgs = new Object[]{this.providerLabel};
                    String noProviderText = String.format(fmtText, Arrays.copyOf(formatArgs, formatArgs.length));
                    this.showNoData(noProviderText + ",\n" + getResources().getString(R.string.txt_select_another_date));
                }
            }
        }
    }

    /**
     * Chooses the layout mode from serviceProviderAllocationOption. "appuser", in any letter case,
     * shows the tab header and the time tab's container. Any other value, or null, shows only the
     * plain slot grid container.
     */
    private void updateContainersVisibility() {

        String allocationOption = this.facility.getServiceProviderAllocationOption();
        if (null != allocationOption && allocationOption.equalsIgnoreCase("appuser")) {

            LinearLayout linearLayout = (LinearLayout) this.findCachedView(R.id.llTabsHeaderContainer);
            if (linearLayout != null) {
                linearLayout.setVisibility(View.VISIBLE);
            }

            linearLayout = (LinearLayout) this.findCachedView(R.id.llTimeRelevantContainer);
            if (linearLayout != null) {
                linearLayout.setVisibility(View.VISIBLE);
            }

            linearLayout = (LinearLayout) this.findCachedView(R.id.llResourceRelevantContainer);
            if (linearLayout != null) {
                linearLayout.setVisibility(View.GONE);
            }

            linearLayout = (LinearLayout) this.findCachedView(R.id.llOnlySlotContainer);
            if (linearLayout != null) {
                linearLayout.setVisibility(View.GONE);
            }

        } else {

            LinearLayout linearLayout = (LinearLayout) this.findCachedView(R.id.llTabsHeaderContainer);
            if (linearLayout != null) {
                linearLayout.setVisibility(View.GONE);
            }

            linearLayout = (LinearLayout) this.findCachedView(R.id.llTimeRelevantContainer);
            if (linearLayout != null) {
                linearLayout.setVisibility(View.GONE);
            }

            linearLayout = (LinearLayout) this.findCachedView(R.id.llResourceRelevantContainer);
            if (linearLayout != null) {
                linearLayout.setVisibility(View.GONE);
            }

            linearLayout = (LinearLayout) this.findCachedView(R.id.llOnlySlotContainer);
            if (linearLayout != null) {
                linearLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Renders a successful response. When the screen was opened by id, it first builds the views
     * through initFromResponse, because the adapters below need them. The appuser mode fills the
     * slot carousel, the per-slot provider list and the expandable provider list; other modes fill
     * a three-column slot grid. An empty slot list ends in the no-data view.
     */
    private void showFacilityProviderData() {
        if (!this.isFromFacilityList) {
            this.initFromResponse();
        }

        this.updateContinueButton();
        if (this.facilityProviderModel != null) {

            this.updateContainersVisibility();
            LinearLayout noDataContainer = (LinearLayout) this.findCachedView(R.id.llNoDataContainer);
            if (noDataContainer != null) {
                noDataContainer.setVisibility(View.GONE);
            }

            // The carousel starts at slot 0, so the left chevron starts hidden and the right one
            // shows only when there is more than one slot.
            ImageView chevron = (ImageView) this.findCachedView(R.id.ivChevronLeft);
            if (chevron != null) {
                chevron.setVisibility(View.GONE);
            }

            FacilityProviderModel model = this.facilityProviderModel;

            if (model.getSlots() != null && this.facilityProviderModel.getSlots().size() > 1) {
                chevron = (ImageView) this.findCachedView(R.id.ivChevronRight);
                if (chevron != null) {
                    chevron.setVisibility(View.VISIBLE);
                }
            } else {
                chevron = (ImageView) this.findCachedView(R.id.ivChevronRight);
                if (chevron != null) {
                    chevron.setVisibility(View.GONE);
                }
            }


            String allocationOption = null;
            if (null != this.facility && null != this.facility.getServiceProviderAllocationOption()) {
                allocationOption = this.facility.getServiceProviderAllocationOption();
            }
            if (null != allocationOption && allocationOption.equalsIgnoreCase("appuser")) {

                // Clicking the remembered tab again reapplies its colours and container and clears
                // old selections. It runs before the carousel is rebuilt, so the first-slot
                // selection set below survives.
                if (this.timeTabSelected) {

                    ApplicationTextView applicationTextView = (ApplicationTextView) this.findCachedView(R.id.btnTabTimeRelevant);
                    if (applicationTextView != null) {
                        applicationTextView.performClick();
                    }

                } else {

                    ApplicationTextView applicationTextView = (ApplicationTextView) this.findCachedView(R.id.btnTabResourceRelevant);
                    if (applicationTextView != null) {
                        applicationTextView.performClick();
                    }
                }


                if (null != this.facilityProviderModel && null != this.facilityProviderModel.getSlots()
                        && this.facilityProviderModel.getSlots().size() > 0) {

                    // With a single slot, the right chevron is hidden again here.
                    if (this.facilityProviderModel.getSlots().size() == 1) {
                        chevron = (ImageView) this.findCachedView(R.id.ivChevronRight);

                        chevron.setVisibility(View.GONE);
                    }

                    // On a fresh response the position resets to 0, and the first slot becomes
                    // current without waiting for a scroll.
                    this.selectedSlotPosition = 0;
                    RecyclerView slotSelector = (RecyclerView) this.findCachedView(R.id.rvSlotSelector);

                    slotSelector.setLayoutManager(this.slotLayoutManager);
                    Context context = this;
                    model = this.facilityProviderModel;

                    List<Slot> slots = model.getSlots();
                    RecyclerView slotRecyclerView = (RecyclerView) this.findCachedView(R.id.rvSlotSelector);

                    this.slotAdapter = new SimpleSlotAdapter(context, slots, slotRecyclerView);
                    slotRecyclerView = (RecyclerView) this.findCachedView(R.id.rvSlotSelector);

                    slotRecyclerView.setAdapter(this.slotAdapter);
                    model = this.facilityProviderModel;

                    this.selectedSlot = model.getSlots().get(0);
                    model = this.facilityProviderModel;

                    Slot firstSlot = model.getSlots().get(0);
                    this.showProvidersForSlot(firstSlot, 0);
                    model = this.facilityProviderModel;

                    List<ServiceProvider> serviceProviders = model.getServiceProviders();
                    model = this.facilityProviderModel;

                    HashMap<String, List<ServiceProviderSlot>> serviceProviderSlots = model.getServiceProviderSlots();
                    // The expandable list groups providers with their own slots from the
                    // serviceProviderSlots map. Choosing one there clears the carousel slot and
                    // the list provider, so Continue then forwards the provider slot instead.
                    this.expandableProviderAdapter = new ProviderExpandableAdapter(context, serviceProviders, serviceProviderSlots);
                    if (this.expandableProviderAdapter != null) {
                        this.expandableProviderAdapter.setOnProviderSlotSelectedListener(new ProviderExpandableAdapter.OnProviderSlotSelectedListener() {
                            @Override
                            public void onProviderSlotSelected(ServiceProvider serviceProvider, ServiceProviderSlot serviceProviderSlot) {
                                selectedExpandedProvider = serviceProvider;
                                selectedProviderSlot = serviceProviderSlot;
                                selectedSlot = null;
                                selectedListProvider = null;
                                if (null != providerAdapter) {
                                    providerAdapter.clearSelection();
                                }
                                FacilityProviderActivity.this.updateContinueButton();
                            }
                        });
                    }

                    NonScrollExpandableListView providersList = (NonScrollExpandableListView) this.findCachedView(R.id.expandableProviders);
                    if (providersList != null) {
                        providersList.setAdapter((ExpandableListAdapter) this.expandableProviderAdapter);
                    }

                    model = this.facilityProviderModel;

                    // Every group is expanded, one per service provider.
                    int providerCount = model.getServiceProviders().size();
                    for (int group = 0; group < providerCount; ++group) {
                        NonScrollExpandableListView expandableList = (NonScrollExpandableListView) this.findCachedView(R.id.expandableProviders);
                        if (expandableList != null) {
                            expandableList.expandGroup(group);
                        }
                    }

                } else {
                    this.showNoData(getResources().getString(R.string.txt_no_slots_available) + ",\n" + getResources().getString(R.string.txt_select_another_date));
                }

            } else {

                FacilityProviderModel providerModel = this.facilityProviderModel;

                List<Slot> slots = providerModel.getSlots();
                if (slots != null && slots.size() > 0) {
                    Context applicationContext = this.getApplicationContext();
                    // In grid mode a tapped slot needs no provider, so choosing a slot alone shows
                    // Continue.
                    this.slotGridLayoutManager = new GridLayoutManager(applicationContext, 3);
                    RecyclerView slotsView = (RecyclerView) this.findCachedView(R.id.rvSlots);

                    slotsView.setLayoutManager(this.slotGridLayoutManager);
                    Context context = this;
                    providerModel = this.facilityProviderModel;

                    List<Slot> gridSlots = providerModel.getSlots();

                    this.slotGridAdapter = new SlotAdapter(context, gridSlots, null, -1);
                    SlotAdapter gridAdapter = this.slotGridAdapter;
                    if (gridAdapter != null) {
                        gridAdapter.setListener(new SlotAdapter.OnSlotSelectedListener() {
                            @Override
                            public void onSlotSelected(int providerIndex, int slotPosition) {

                                // Only slotPosition is used; it indexes the response's slot list.
                                selectedSlot = facilityProviderModel.getSlots().get(slotPosition);
                                FacilityProviderActivity.this.updateContinueButton();
                            }
                        });
                    }

                    slotsView = (RecyclerView) this.findCachedView(R.id.rvSlots);

                    slotsView.setAdapter(this.slotGridAdapter);

                } else {
                    this.showNoData(getResources().getString(R.string.txt_no_slots_available) + ",\n" + this.getResources().getString(R.string.txt_select_another_date));
                }
            }

        } else {
            String message = this.getResources().getString(R.string.api_request_failed);
            this.showNoData(message);
        }
    }

    /**
     * Completes setup for a screen opened by id. It takes the full facility from the response,
     * sets up the toolbar as in onCreate's list path, builds the views and selectors, and opens
     * the facility detail dialog. Setting isFromFacilityList first makes later responses skip this
     * method, so listeners are not attached twice.
     */
    private void initFromResponse() {
        this.isFromFacilityList = true;
        FacilityProviderModel model = this.facilityProviderModel;

        this.facility = model.getFacility();
        this.drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        this.toolbar.setTitle("" + this.facility.getName());
        this.setSupportActionBar(this.toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.selectDrawerItem(14L);
        this.setupViews();
        this.setupSelectors();
        this.updateContainersVisibility();
        // On this path the detail dialog opens automatically.
        this.showFacilityDetail();
    }

    /**
     * Registration runs from onStart to onStop. A response that arrives while the activity is
     * stopped is not delivered here, and the screen keeps whatever it last showed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Opens a dialog with the given provider and providerLabel.
     */
    public final void showProviderDetail(ServiceProvider provider) {
        ProviderDetailFragment detailFragment = new ProviderDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("provider", (Parcelable) provider);
        arguments.putString("provider_label", this.providerLabel);
        detailFragment.setArguments(arguments);
        detailFragment.show(this.getSupportFragmentManager(), "ProviderDetailFragment");
    }

    /**
     * Replaces all slot content with a message, after updating Continue from the current
     * selection. The retry button follows retryHidden: it is hidden after a successful HTTP
     * response and shown after a failure.
     */
    private void showNoData(String noDataText) {
        this.updateContinueButton();
        LinearLayout container = (LinearLayout) this.findCachedView(R.id.llTimeRelevantContainer);
        if (container != null) {
            container.setVisibility(View.GONE);
        }

        container = (LinearLayout) this.findCachedView(R.id.llResourceRelevantContainer);
        if (container != null) {
            container.setVisibility(View.GONE);
        }

        container = (LinearLayout) this.findCachedView(R.id.llOnlySlotContainer);
        if (container != null) {
            container.setVisibility(View.GONE);
        }

        container = (LinearLayout) this.findCachedView(R.id.llNoDataContainer);
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }

        ApplicationTextView noDataView = (ApplicationTextView) this.findCachedView(R.id.tvNoDataToDisplay);
        if (noDataView != null) {
            noDataView.setText(noDataText);
        }

        if (this.retryHidden) {
            if (this.retryButton != null) {
                this.retryButton.setVisibility(View.GONE);
            }
        } else if (this.retryButton != null) {
            this.retryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Home leaves the screen and the info item opens the facility detail. Every item returns true,
     * so none is passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        } else if (item.getItemId() == R.id.menu_info) {
            this.showFacilityDetail();
        }

        return true;
    }

    /**
     * Lists the providers that serve one slot, keeping the response's provider order. For example,
     * providers with ids 4, 7 and 9 and a slot listing 9 and 4 give 4, then 9. Each call makes a
     * new layout manager and adapter, and the adapter receives the current list provider and the
     * slot position.
     */
    private void showProvidersForSlot(final Slot slot, int position) {
        ArrayList providers = new ArrayList();

        FacilityProviderModel model = this.facilityProviderModel;
        int providerCount = model.getServiceProviders().size();
        for (int index = 0; index < providerCount; ++index) {
            if (slot.getServiceProviders().contains(((ServiceProvider) this.facilityProviderModel.getServiceProviders().get(index)).getId())) {
                providers.add(this.facilityProviderModel.getServiceProviders().get(index));
            }
        }

        this.providerLayoutManager = new LinearLayoutManager(this);
        RecyclerView providersView = (RecyclerView) this.findCachedView(R.id.rvProviders);

        providersView.setLayoutManager(this.providerLayoutManager);
        this.providerAdapter = new ProviderAdapter(this, providers, this.selectedListProvider, position);
        if (this.providerAdapter != null) {
            this.providerAdapter.setOnProviderSelectedListener(new ProviderAdapter.OnProviderSelectedListener() {
                @Override
                public void onProviderSelected(ServiceProvider serviceProvider, int selectedPosition) {
                    // A list choice clears the expandable choice, and selectedSlot is taken from
                    // the response at the position the adapter reports.
                    selectedListProvider = serviceProvider;
                    selectedExpandedProvider = null;
                    expandableProviderAdapter.clearSelection();

                    selectedSlot = facilityProviderModel.getSlots().get(selectedPosition);
                    FacilityProviderActivity.this.updateContinueButton();
                }
            });
        }

        providersView = (RecyclerView) this.findCachedView(R.id.rvProviders);
        if (providersView != null) {
            providersView.setAdapter(this.providerAdapter);
        }
    }

    /**
     * Resets the four selection fields. The adapters keep their own highlights until they are
     * cleared separately.
     */
    private void clearSelection() {
        this.selectedExpandedProvider = this.selectedListProvider = (ServiceProvider) null;
        this.selectedProviderSlot = (ServiceProviderSlot) null;
        this.selectedSlot = (Slot) null;
    }

    /**
     * Continue shows when a slot or a provider slot is chosen, and in the appuser mode a provider
     * is also required. A slot alone is enough in grid mode, but in the appuser mode a slot
     * without a provider keeps the button hidden.
     */
    private void updateContinueButton() {
        if (this.selectedProviderSlot == null && this.selectedSlot == null) {
            ApplicationButton continueButton = (ApplicationButton) this.findCachedView(R.id.btnContinue);
            if (continueButton != null) {
                continueButton.setVisibility(View.GONE);
            }
        } else {
            String allocationOption = this.facility.getServiceProviderAllocationOption();
            if (allocationOption != null && allocationOption.equalsIgnoreCase("appuser") && this.selectedExpandedProvider == null && this.selectedListProvider == null) {
                ApplicationButton continueButton = (ApplicationButton) this.findCachedView(R.id.btnContinue);
                if (continueButton != null) {
                    continueButton.setVisibility(View.GONE);
                }
            } else {
                ApplicationButton continueButton = (ApplicationButton) this.findCachedView(R.id.btnContinue);
                if (continueButton != null) {
                    continueButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Inflates the booking menu and makes the info item visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu_booking, menu);
        MenuItem serviceInfo = menu.findItem(R.id.menu_info);
        serviceInfo.setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Does nothing while facility is null; otherwise it shows the detail dialog with
     * facilityLabel.
     */
    public final void showFacilityDetail() {
        if (this.facility != null) {
            FacilityDetailFragment detailFragment = new FacilityDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromDetailScreen", true);
            bundle.putParcelable("facility", facility);
            bundle.putString("facility_label", facilityLabel);
            detailFragment.setArguments(bundle);
            detailFragment.show(getSupportFragmentManager(), "BookingDetailFragment");
        }
    }

    /**
     * Public duration setter that also moves the spinner, using the same id matching as
     * setupSelectors. With a null argument and a non-empty list, the first duration becomes
     * current; with an empty or null list, only the field changes. Any exception is logged and
     * swallowed.
     */
    public final void selectDuration(DurationMap durationMap) {
        try {

            this.selectedDuration = durationMap;

            boolean durationListEmpty = true;
            if (this.durationMapList != null) {
                durationListEmpty = this.durationMapList.isEmpty();
            }

            if (!durationListEmpty) {

                if (durationMap != null) {
                    int durationCount = durationMapList.size();

                    for (int index = 0; index < durationCount; ++index) {
                        String durationId = durationMapList.get(index).getId();
                        if (Objects.equals(durationId, durationMap.getId())) {
                            ApplicationViewSpinner durationSpinner = (ApplicationViewSpinner) this.findCachedView(R.id.durationSpinner);
                            if (durationSpinner != null) {
                                durationSpinner.setSelection(index);
                            }
                        }
                    }
                } else {

                    ApplicationViewSpinner durationSpinner = (ApplicationViewSpinner) this.findCachedView(R.id.durationSpinner);
                    if (durationSpinner != null) {
                        durationSpinner.setSelection(0);
                    }

                    this.selectedDuration = this.durationMapList.get(0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks each view up once per id and then reuses it. A null result is stored but reads back as
     * null, so that id is looked up again on the next call. Entries are never removed.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) this.viewCache = new HashMap<>();

        View view = this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
