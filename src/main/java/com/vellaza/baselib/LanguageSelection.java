package com.vellaza.baselib;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.adapter.LanguageAdapter;
import com.vellaza.language.model.LocaleInfo;

import java.util.Arrays;

/**
 * The language picker: one button per language, in the order of LocaleInfo (the adapter picks
 * the language by that order).
 */
public class LanguageSelection extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);
        RecyclerView languageList = findViewById(R.id.rvLanguages);
        languageList.setLayoutManager(new LinearLayoutManager(this));
        // Keep the order of LocaleInfo.values(). The adapter picks the language by this order, so
        // sorting or filtering here would select a different language.
        languageList.setAdapter(new LanguageAdapter(this, Arrays.asList(LocaleInfo.values())));
    }
}
