/*
 * Shows a payment link's name and price and, when the button is pressed, places an order for it
 * whose kind comes from REQUEST_TYPE_STRING. onCreate reads the link and title from the BUNDLE
 * extra and labels the button. placeOrder sends the link's id in the call and the request type in
 * a PaymentLinkOrderModel body. After a successful answer the button is hidden and the order's
 * display id and status are shown. A 401 goes to handleUnauthorized, and other statuses and
 * transport failures write a message into the same text view.
 */
package com.vellaza.businesscenterlib.activity;

import android.os.Bundle;
import android.view.View;

import com.vellaza.baselib.ApiClient;
import com.vellaza.baselib.ApiService;
import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.model.create_order_model.CreateOrderModel;
import com.vellaza.baselib.model.payment_link_model.PaymentLink;
import com.vellaza.baselib.model.post_order_payment_link_model.PaymentLinkOrderModel;
import com.vellaza.baselib.ui.ProgressDialogFragment;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.businesscenterlib.R;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * What is about to be paid (or requested) for a payment link: extra "BUNDLE" holds the title
 * ("TITLE") and the parcelled link ("PAYMENTLINK_OBJECT"), "REQUEST_TYPE_STRING" is "payment" or
 * "request". The button places the order (createPaymentLinkOrder). Paying it is the app's payment
 * service's work, which is not part of this tree, so the order stays unpaid.
 */
public class PaymentLinkSummaryActivity extends BaseActivity {

    private ApiService apiService = ApiClient.createApiService();
    private PaymentLink paymentLink;
    private String requestType;
    private ApplicationButton orderButton;
    private ApplicationTextView messageTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the bundle and its parcelled link are read without checks, so a caller must always
        // supply them.
        Bundle bundle = getIntent().getBundleExtra("BUNDLE");
        paymentLink = bundle.getParcelable("PAYMENTLINK_OBJECT");
        // Stored as given, null included. placeOrder wraps this raw value unchanged in
        // PaymentLinkOrderModel.
        requestType = getIntent().getStringExtra("REQUEST_TYPE_STRING");
        setTitle(bundle.getString("TITLE"));
        ((ApplicationTextView) findViewById(R.id.txtName)).setText(paymentLink.getName());
        ((ApplicationTextView) findViewById(R.id.txtProductPrice)).setText(AnalyticsUtils.formatPrice(paymentLink.getPrice() + ""));
        messageTextView = findViewById(R.id.txtResponseMessage);
        orderButton = findViewById(R.id.btnPayment);
        // Only the exact string "request" gives the Request label. Any other value, or none, shows
        // Pay.
        orderButton.setText("request".equals(requestType) ? R.string.request : R.string.pay);
        orderButton.setOnClickListener(view -> placeOrder());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_payment_link_summary;
    }

    private void placeOrder() {
        ProgressDialogFragment.show(this);
        String authorizationToken = "Token token=" + session.getAuthToken() + ",mobile_number=" + session.getMobileNumber();
        // The link's id travels in the call itself, and the request type travels in the body
        // model.
        apiService.createPaymentLinkOrder(authorizationToken, paymentLink.getId(), new PaymentLinkOrderModel(requestType))
                .enqueue(new Callback<CreateOrderModel>() {
                    @Override
                    public void onResponse(Call<CreateOrderModel> call, Response<CreateOrderModel> response) {
                        ProgressDialogFragment.dismissProgress();
                        // On success the button disappears, so this screen offers no second order.
                        // The order's display id and status fill the two format arguments of
                        // order_placed.
                        if (response.isSuccessful()) {
                            orderButton.setVisibility(View.GONE);
                            messageTextView.setText(getString(R.string.order_placed,
                                    response.body().getOrder().getDisplayId(), response.body().getOrder().getStatus()));
                        } else if (response.code() == 401) {
                            handleUnauthorized();
                        } else {
                            // Any other unsuccessful status shows a generic error and leaves the
                            // button visible, so the user can try again.
                            messageTextView.setText(R.string.oops_something_went_wrong);
                        }
                    }

                    @Override
                    public void onFailure(Call<CreateOrderModel> call, Throwable t) {
                        ProgressDialogFragment.dismissProgress();
                        // A call that got no response at all is shown as no connection, and the
                        // button stays for a retry.
                        messageTextView.setText(R.string.no_internet);
                    }
                });
    }
}
