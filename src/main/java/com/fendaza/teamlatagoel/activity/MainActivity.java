package com.fendaza.teamlatagoel.activity;

import com.fendaza.teamlatagoel.R;
import com.vellaza.baselib.BaseActivity;

/**
 * The home screen: the common toolbar and the navigation drawer that leads to every feature.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        // Only the layout differs; BaseActivity provides the toolbar and drawer.
        return R.layout.activity_main;
    }
}
