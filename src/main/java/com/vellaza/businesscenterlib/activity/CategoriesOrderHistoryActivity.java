package com.vellaza.businesscenterlib.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vellaza.baselib.ApiClient;
import com.vellaza.baselib.ApiService;
import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.model.order_history_list_model.Order;
import com.vellaza.baselib.model.order_history_list_model.OrderHistoryListModel;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.businesscenterlib.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's previous orders of one payment link (extra "PAYMENT_LINK_ID"; "SCREEN_TYPE" is
 * "payment_link", the only kind of history opened in this tree), newest first, page after page
 * until the history ends.
 */
public class CategoriesOrderHistoryActivity extends BaseActivity {

    private ApiService apiService = ApiClient.createApiService();
    private ListView orderListView;
    private final ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> rowAdapter;
    private int paymentLinkId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentLinkId = getIntent().getIntExtra("PAYMENT_LINK_ID", 0);
        setTitle(R.string.previous_orders);
        orderListView = findViewById(R.id.lvOrders);
        rowAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        orderListView.setAdapter(rowAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume rebuilds the history from page 1, so coming back to the screen does not
        // append the same orders a second time.
        rows.clear();
        loadPage(1);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_categories_order_history;
    }

    /**
     * Fetches one page and, if it holds orders, appends them and asks for the next. The first
     * empty page ends the chain, so orders on pages 1 to 3 with an empty page 4 make four
     * requests.
     */
    private void loadPage(final int page) {
        String authorizationToken = "Token token=" + session.getAuthToken() + ",mobile_number=" + session.getMobileNumber();
        apiService.getPaymentLinkOrderHistory(authorizationToken, locale, paymentLinkId, null, page)
                .enqueue(new Callback<OrderHistoryListModel>() {
                    @Override
                    public void onResponse(Call<OrderHistoryListModel> call, Response<OrderHistoryListModel> response) {
                        // Checked before isSuccessful, which is false for a 401 and would
                        // otherwise drop it without a response.
                        if (response.code() == 401) {
                            handleUnauthorized();
                            return;
                        }
                        if (!response.isSuccessful()) {
                            // Any other error stops paging and keeps the rows already loaded.
                            return;
                        }
                        List<Order> orders = response.body().getOrders();
                        if (!orders.isEmpty()) {
                            for (Order order : orders) {
                                rows.add(getString(R.string.order_history_row, order.getDisplayId(),
                                        AnalyticsUtils.formatPrice(order.getAmount() + ""), order.getStatus(), AnalyticsUtils.formatDateTime(order.getCreatedAt())));
                            }
                            rowAdapter.notifyDataSetChanged();
                            loadPage(page + 1);
                        } else {
                            // ListView shows this view only while the adapter is empty, so
                            // reaching the end after earlier pages leaves their rows visible.
                            orderListView.setEmptyView(findViewById(R.id.txtResponseMessage));
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderHistoryListModel> call, Throwable t) {
                    }
                });
    }
}
