/*
 * Collects a phone number through a country-code picker and signs the user in by posting it to the
 * account-creation endpoint. The picker is bound to the number field and reports validity into
 * isPhoneNumberValid, which submitMobileNumber checks before calling checkAccount. The Next button
 * and the keyboard's done/enter action share the same empty-text check before submitting. On a
 * successful response the session stores owner, first-time and logged-in flags and the host
 * onboarding activity moves to page 2. A 401 reveals the request-access link, which opens
 * RequestAccessActivity. Views, context and session are assigned in onCreateView, so submission
 * depends on the view having been created first.
 */
package com.fendaza.teamlatagoel.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fendaza.teamlatagoel.R;
import com.fendaza.teamlatagoel.activity.OnBoardingActivity;
import com.fendaza.teamlatagoel.activity.RequestAccessActivity;
import com.vellaza.baselib.ApiClient;
import com.vellaza.baselib.ApiService;
import com.vellaza.baselib.model.Appuser;
import com.vellaza.baselib.model.AppuserInfo;
import com.vellaza.baselib.ui.ProgressDialogFragment;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.baselib.util.AppSettings;
import com.vellaza.baselib.util.DrawableUtils;
import com.vellaza.baselib.util.LogUtil;
import com.vellaza.language.widget.ApplicationTextInputEditText;
import com.vellaza.language.widget.ApplicationTextView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.hbb20.CountryCodePicker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginMobileNumberFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(LoginMobileNumberFragment.class);
    Task<Void> smsRetrieverTask;
    private ApplicationTextInputEditText mobileNumberInput;
    private ImageView nextButton;
    private ApplicationTextView errorText;
    private ApplicationTextView requestAccessText;
    LinearLayout header;
    LinearLayout requestAccessLayout;
    private CountryCodePicker countryCodePicker;
    Context context;
    /**
     * Created when the fragment instance is constructed, so each fragment instance holds its own
     * service.
     */
    private ApiService apiService = ApiClient.createApiService();
    AppSettings session;
    /**
     * Starts false and changes only through the picker's validity listener, so a number counts as
     * valid only after the picker has reported it so.
     */
    boolean isPhoneNumberValid = false;

    public static LoginMobileNumberFragment newInstance() {

        Bundle args = new Bundle();

        LoginMobileNumberFragment fragment = new LoginMobileNumberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.logEvent(getActivity(), "LoginMobileNumberScreen", null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is kept here and later cast to OnBoardingActivity in checkAccount, so
        // this fragment has to be hosted by that activity.
        context = getActivity();
        session=new AppSettings(context);
        View rootView = inflater.inflate(R.layout.fragment_mobile_number, container, false);
        countryCodePicker = rootView.findViewById(R.id.ccp);
        mobileNumberInput = rootView.findViewById(R.id.edtMobileNumber);
        // Binding lets the picker read the typed digits, combine them with the selected country
        // code and decide validity, which feeds the listener below.
        countryCodePicker.registerCarrierNumberEditText(mobileNumberInput);
        header=rootView.findViewById(R.id.llHeader);
        StateListDrawable stateListDrawable = DrawableUtils.createStateListDrawable(getResources().getColor(R.color.primary_color_one));

        nextButton=rootView.findViewById(R.id.imgNext);
        nextButton.setBackground(stateListDrawable);
        nextButton.setOnClickListener(this);

        requestAccessLayout=rootView.findViewById(R.id.llRequestAccess);
        requestAccessText=rootView.findViewById(R.id.txtRequestAccess);
        requestAccessText.setOnClickListener(this);

        errorText=rootView.findViewById(R.id.txtError);

        countryCodePicker.setPhoneNumberValidityChangeListener(new CountryCodePicker.PhoneNumberValidityChangeListener() {
            @Override
            public void onValidityChanged(boolean isValidNumber) {
                isPhoneNumberValid = isValidNumber;
            }
        });
        mobileNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Java precedence groups this as (key event present and Enter) or IME done, so a
                // done action triggers even when the key event is null; returning false keeps the
                // editor's default handling.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    // Only emptiness is checked here; whether the number is well formed is decided
                    // later in submitMobileNumber from isPhoneNumberValid.
                    if (!TextUtils.isEmpty(mobileNumberInput.getText().toString())) {
                        errorText.setVisibility(View.GONE);
                        submitMobileNumber();
                    }else{
                        errorText.setText(R.string.enter_valid_mobile_number);
                        errorText.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
        ColorStateList colorStateList = DrawableUtils.createColorStateList(getResources().getColor(R.color.user_color_blue));
        requestAccessText.setTextColor(colorStateList);

        String requestAccessLabel=getResources().getString(R.string.request_access_to_admin);
        SpannableString content = new SpannableString(requestAccessLabel);
        // The span covers index 0 to the label length, underlining the whole request-access label.
        content.setSpan(new UnderlineSpan(), 0, requestAccessLabel.length(), 0);
        requestAccessText.setText(content);

        // Runs on every view creation, so the SMS retriever is started again whenever the view is
        // rebuilt.
        startSmsRetriever();
        return rootView;
    }

    public void clearState() {

    }

    public void submitMobileNumber() {
        // The progress dialog appears before validation, so every outcome must dismiss it: the
        // invalid branch below, or both callbacks in checkAccount.
        ProgressDialogFragment.show(getContext());
        // The picker joins the selected country code and the typed digits with a leading plus;
        // this combined form is stored and sent to the server.
        String phoneNumber = countryCodePicker.getFullNumberWithPlus();
        session.setMobileNumber(phoneNumber);
        if (isPhoneNumberValid) {
            errorText.setVisibility(View.GONE);
            session.setMobileNumber(phoneNumber);
            hideKeyboard();
            checkAccount(phoneNumber);
        } else {
            errorText.setText(R.string.enter_valid_mobile_number);
            errorText.setVisibility(View.VISIBLE);
            ProgressDialogFragment.dismissProgress();
        }
    }
    public void hideKeyboard(){
        // A window token is needed to hide the keyboard, and it comes from the focused view; with
        // nothing focused there is nothing to hide.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Wraps the number in an AppuserInfo inside an Appuser envelope and enqueues the call
     * asynchronously. Retrofit delivers the callbacks on the Android main thread, which lets them
     * touch views directly.
     */
    private void checkAccount(String phoneNumber) {
        final AppuserInfo appuserInfo = new AppuserInfo();
        appuserInfo.setMobileNumber(phoneNumber);
        Appuser appuser = new Appuser();
        appuser.setAppuser(appuserInfo);
        apiService.createAppUser(appuser).enqueue(new Callback<Appuser>() {
            @Override
            public void onResponse(Call<Appuser> call, Response<Appuser> response) {
                // Retrofit counts any 2xx status as successful; the returned appuser then supplies
                // the owner and first-time flags for the session.
                if (response.isSuccessful()) {
                    requestAccessLayout.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    session.setIsOwner(response.body().getAppuser().isIs_owner());
                    session.setFirstTime(response.body().getAppuser().is_first_time());
                    session.setLoggedIn(true);
                    ((OnBoardingActivity) context).showPage(2);
                } else {
                    // A 401 means the server refuses this number, so the request-access layout is
                    // shown together with the error so the user can ask an admin.
                    if (response.code() == 401) {
                        requestAccessLayout.setVisibility(View.VISIBLE);
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(context.getResources().getString(R.string.unauthorise_access_on_this_number));
                    } else {
                        requestAccessLayout.setVisibility(View.GONE);
                        errorText.setVisibility(View.GONE);
                        Toast.makeText(context, "fail, signup again", Toast.LENGTH_LONG).show();
                    }
                }
                // Placed after both branches so the dialog opened in submitMobileNumber closes for
                // every HTTP response.
                ProgressDialogFragment.dismissProgress();
            }

            @Override
            public void onFailure(Call<Appuser> call, Throwable throwable) {
                // Retrofit calls onFailure only when no HTTP response arrives, such as a network
                // error; HTTP error codes go to onResponse.
                Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                ProgressDialogFragment.dismissProgress();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgNext:
                // Same empty check as the keyboard action, so both entry points behave alike.
                if (!TextUtils.isEmpty(mobileNumberInput.getText().toString())) {
                    errorText.setVisibility(View.GONE);
                    submitMobileNumber();
                }
                else {
                    errorText.setText(R.string.enter_valid_mobile_number);
                    errorText.setVisibility(View.VISIBLE);
                }
                 break;
            case R.id.txtRequestAccess:
                    startActivity(new Intent(getActivity(), RequestAccessActivity.class));
                    // Replaces the default activity transition with a fade for the request-access
                    // screen.
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                 break;

        }
    }
    public void startSmsRetriever(){
        // Asks Google Play services to start listening for an incoming verification SMS.
        smsRetrieverTask= com.google.android.gms.auth.api.phone.SmsRetriever.getClient(context).startSmsRetriever();
        smsRetrieverTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });
        smsRetrieverTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }
}
