/*
 * Loads the signed-in user's profile, lets the name page edit it, and sends it back before opening
 * the home screen. onCreate calls getAppUser; a good answer stores the profile in userInfo and
 * shows page 0 with it. Any other page number goes to finishProfileSetup, which wraps userInfo in
 * an Appuser and calls updateAppUser. Both calls send the header from authorizationHeader and the
 * selected language's locale. A 401 from either call goes to failed, which clears the session and
 * restarts the app.
 */
package com.fendaza.teamlatagoel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fendaza.teamlatagoel.R;
import com.fendaza.teamlatagoel.fragment.OnboardingNameMobileFragment;
import com.vellaza.baselib.ApiClient;
import com.vellaza.baselib.ApiService;
import com.vellaza.baselib.model.Appuser;
import com.vellaza.baselib.model.AppuserInfo;
import com.vellaza.baselib.ui.ProgressDialogFragment;
import com.vellaza.baselib.util.AppRestarter;
import com.vellaza.baselib.util.AppSettings;
import com.vellaza.language.util.LanguageAppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Profile setup of a first-time user: loads the signed-in user's profile, asks for the name
 * (page 0), saves it and opens the home screen. The custom-fields (1) and preferences (2) pages
 * belong to a module that is not in this app, so asking for them finishes the setup.
 */
public class ProfileActivity extends AppCompatActivity {

    private final ApiService apiService = ApiClient.createApiService();
    private AppSettings session;
    /**
     * Stays null until getAppUser succeeds; finishProfileSetup sends it and reads its name, so it
     * only works after page 0 has been shown.
     */
    private AppuserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        session = new AppSettings(this);
        // session has to be assigned first because authorizationHeader reads the token and mobile
        // number from it.
        apiService.getAppUser(authorizationHeader(), LanguageAppUtils.getSelectedLanguage().getLocale())
                .enqueue(new Callback<Appuser>() {
                    @Override
                    public void onResponse(Call<Appuser> call, Response<Appuser> response) {
                        // A 2xx answer with no body is treated as a refusal, so failed gets its
                        // code (for example 204) and shows request_failed.
                        if (response.isSuccessful() && response.body() != null) {
                            userInfo = response.body().getAppuser();
                            showPage(0);
                        } else {
                            failed(response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<Appuser> call, Throwable throwable) {
                        // Nothing is retried and no page is shown, so the screen stays empty
                        // behind the toast.
                        Toast.makeText(ProfileActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                    }
                });
    }

    private String authorizationHeader() {
        // Token "abc" and number "999" give "Token token=abc,mobile_number=999".
        return "Token token=" + session.getAuthToken() + ",mobile_number=" + session.getMobileNumber();
    }

    public void showPage(int page) {
        if (page != 0) {
            finishProfileSetup();
            return;
        }
        // commitAllowingStateLoss is used because this runs from a network callback, possibly
        // after the activity saved its state, where a plain commit throws IllegalStateException.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.onboarding_container, OnboardingNameMobileFragment.newInstance(userInfo))
                .commitAllowingStateLoss();
    }

    /** Saves the profile as the pages left it and opens the home screen. */
    public void finishProfileSetup() {
        Appuser appuser = new Appuser();
        appuser.setAppuser(userInfo);
        // Shown before the call; each callback dismisses it.
        ProgressDialogFragment.show(this);
        apiService.updateAppUser(authorizationHeader(), LanguageAppUtils.getSelectedLanguage().getLocale(), appuser)
                .enqueue(new Callback<Appuser>() {
                    @Override
                    public void onResponse(Call<Appuser> call, Response<Appuser> response) {
                        ProgressDialogFragment.dismissProgress();
                        if (!response.isSuccessful()) {
                            failed(response.code());
                            return;
                        }
                        session.setName(userInfo.getName());
                        // Clearing the flag makes OnBoardingActivity go to MainActivity on the
                        // next start instead of back here.
                        session.setFirstTime(false);
                        startActivity(new Intent(ProfileActivity.this, MainActivity.class));
                        finish();
                    }

                    @Override
                    public void onFailure(Call<Appuser> call, Throwable throwable) {
                        ProgressDialogFragment.dismissProgress();
                        Toast.makeText(ProfileActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /** A 401 ends the session as everywhere else; other refusals are only reported. */
    private void failed(int code) {
        if (code == 401) {
            session.clearSession();
            AppRestarter.restart();
        } else {
            Toast.makeText(this, R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }
}
