/*
 * Sends a request for access for a name and mobile number and reports the answer. onCreate binds
 * the two inputs and the send button; sendRequest checks that both are filled, posts a
 * RequestAccessModel, and closes the screen only when the backend accepts it. A refusal or a
 * network failure leaves the inputs as they are, so the user can send again.
 */
package com.fendaza.teamlatagoel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fendaza.teamlatagoel.R;
import com.vellaza.baselib.ApiClient;
import com.vellaza.baselib.ApiService;
import com.vellaza.baselib.model.RequestAccessModel;
import com.vellaza.baselib.ui.ProgressDialogFragment;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextInputEditText;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the admin to let a mobile number in: sends the name and number, says so, and returns.
 */
public class RequestAccessActivity extends AppCompatActivity {

    private final ApiService apiService = ApiClient.createApiService();
    private ApplicationTextInputEditText nameInput;
    private ApplicationTextInputEditText mobileNumberInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_access);
        nameInput = findViewById(R.id.edtRequestName);
        mobileNumberInput = findViewById(R.id.edtRequestMobileNumber);
        ApplicationButton sendButton = findViewById(R.id.btnSendRequest);
        sendButton.setOnClickListener(view -> sendRequest());
    }

    private void sendRequest() {
        // Trimmed, so an input of only spaces counts as empty.
        String name = nameInput.getText().toString().trim();
        String mobileNumber = mobileNumberInput.getText().toString().trim();
        // The name is checked first; when both are empty only the name input shows an error.
        if (TextUtils.isEmpty(name)) {
            nameInput.setError(getString(R.string.field_required));
            return;
        }
        if (TextUtils.isEmpty(mobileNumber)) {
            mobileNumberInput.setError(getString(R.string.field_required));
            return;
        }
        // The dialog is dismissed in both callbacks before any toast.
        ProgressDialogFragment.show(this);
        apiService.requestAccess(new RequestAccessModel(name, mobileNumber)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ProgressDialogFragment.dismissProgress();
                // Any 2xx counts as sent; the body is not read.
                if (response.isSuccessful()) {
                    Toast.makeText(RequestAccessActivity.this, R.string.request_access_sent, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // The screen stays open with its inputs filled so the request can be resent.
                    Toast.makeText(RequestAccessActivity.this, R.string.request_access_failed, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                ProgressDialogFragment.dismissProgress();
                Toast.makeText(RequestAccessActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
            }
        });
    }
}
