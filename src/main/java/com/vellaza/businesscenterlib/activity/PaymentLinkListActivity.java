/*
 * Loads the user's payment links each time the screen comes to the front and shows them as a plain
 * text list with one row per link. loadPaymentLinks shows a progress dialog and sends the session
 * header. It then either fills the list or hides it and calls updateOwnerLayout(false). A 401 goes
 * to BaseActivity's handleUnauthorized. A tap sends the chosen link's id to the detail screen and
 * finishes this one, so the next visit rebuilds the list through onResume.
 */
package com.vellaza.businesscenterlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vellaza.baselib.ApiClient;
import com.vellaza.baselib.ApiService;
import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.model.payment_link_model.PaymentLink;
import com.vellaza.baselib.model.payment_link_model.PaymentLinkModel;
import com.vellaza.baselib.ui.ProgressDialogFragment;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.businesscenterlib.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's payment links (getPaymentLinks), each with its price when it has one; a tap opens the
 * link's detail. With no links, the empty-state block that BaseActivity fills for this screen shows
 * (to owners: it sits in the owner layout).
 */
public class PaymentLinkListActivity extends BaseActivity {

    /**
     * Built when the activity is constructed; every request on this screen goes through it.
     */
    private ApiService apiService = ApiClient.createApiService();
    private ListView linkListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.payment_links);
        linkListView = findViewById(R.id.lvPaymentLinks);
    }

    /**
     * Loading here rather than in onCreate fetches the links again on every return to the
     * foreground, not only on first creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadPaymentLinks();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_payment_link_list;
    }

    private void loadPaymentLinks() {
        ProgressDialogFragment.show(this);
        // The header is Token token=<auth token>,mobile_number=<mobile number>, built the same way
        // as on the other screens in these files.
        String authorizationToken = "Token token=" + session.getAuthToken() + ",mobile_number=" + session.getMobileNumber();
        apiService.getPaymentLinks(authorizationToken, locale).enqueue(new Callback<PaymentLinkModel>() {
            @Override
            public void onResponse(Call<PaymentLinkModel> call, Response<PaymentLinkModel> response) {
                // Dismissed before any branch, so the dialog closes on every response, the 401
                // path included.
                ProgressDialogFragment.dismissProgress();
                if (response.code() == 401) {
                    handleUnauthorized();
                    return;
                }
                // Any unsuccessful status other than 401 counts as no links, so an error and an
                // account with no links look the same.
                final List<PaymentLink> links = response.isSuccessful() ? response.body().getPaymentLinks() : null;
                if (links == null || links.isEmpty()) {
                    linkListView.setVisibility(View.GONE);
                    updateOwnerLayout(false);
                    return;
                }
                ArrayList<String> rows = new ArrayList<>();
                for (PaymentLink link : links) {
                    // A null price, or one of zero or less, shows the name alone. A positive price
                    // adds a line break and the result of formatPrice on the price's string form.
                    boolean priced = link.getPrice() != null && link.getPrice() > 0;
                    rows.add(priced ? link.getName() + "\n" + AnalyticsUtils.formatPrice(link.getPrice() + "") : link.getName());
                }
                linkListView.setAdapter(new ArrayAdapter<>(PaymentLinkListActivity.this, android.R.layout.simple_list_item_1, rows));
                linkListView.setOnItemClickListener((parent, view, position, id) -> {
                    Intent intent = new Intent(PaymentLinkListActivity.this, PaymentLinksDetailAcivity.class);
                    // links is the list this response carried, captured by the listener, so
                    // position indexes the same order the rows were built in.
                    intent.putExtra("id", links.get(position).getId());
                    startActivity(intent);
                    // The detail screen opens a fresh list when it goes back.
                    finish();
                });
            }

            @Override
            public void onFailure(Call<PaymentLinkModel> call, Throwable t) {
                // A transport failure only clears the dialog, and the list keeps what it showed
                // before.
                ProgressDialogFragment.dismissProgress();
            }
        });
    }
}
