package com.fendaza.teamlatagoel.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fendaza.teamlatagoel.R;
import com.fendaza.teamlatagoel.fragment.LoginMobileNumberFragment;
import com.vellaza.baselib.util.AppSettings;

/**
 * The launcher: page 1 signs in by mobile number; page 2 goes on to the profile setup for a
 * first-time user and to the home screen otherwise.
 */
public class OnBoardingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        // A signed-in user never sees the login page, not even after the activity is recreated.
        if (new AppSettings(this).isLoggedIn()) {
            showPage(2);
        } else if (savedInstanceState == null) {
            // After recreation, the fragment manager restores the login fragment itself. Replacing
            // it again would discard its restored state.
            showPage(1);
        }
    }

    /**
     * Page 1 stays on this screen with the login fragment. Any other page leaves for profile setup
     * or home.
     */
    public void showPage(int page) {
        if (page == 1) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.onboarding_container, LoginMobileNumberFragment.newInstance())
                    .commit();
            return;
        }
        Class<?> next = new AppSettings(this).isFirstTime() ? ProfileActivity.class : MainActivity.class;
        startActivity(new Intent(this, next));
        // Finished so that Back does not return to onboarding.
        finish();
    }
}
