package com.vellaza.baselib.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.vellaza.baselib.R;

/**
 * Shown instead of a screen whose module is not part of this app; its button goes back.
 */
public class NotFoundActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_found);
        // Back only closes this screen, returning to whichever screen opened it.
        findViewById(R.id.btnBack).setOnClickListener(view -> finish());
    }
}
