package com.vellaza.baselib.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.vellaza.baselib.R;
import com.vellaza.baselib.util.AppSettings;

/**
 * A one-time guide over the screen: shows the layout given as "LAYOUT" and marks the guide named
 * "guide_for" as shown in AppSettings, so the screen does not offer it again. A tap closes it.
 * "item_width" (px), when given, sizes the layout's view {@code guide_item} like the screen's items.
 */
public class GuideDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.GuideDialogTheme);
        // Recorded when the dialog is created, not when it is closed, so it counts however the
        // guide ends. Without "guide_for", nothing is recorded.
        String guideFor = requireArguments().getString("guide_for");
        if (guideFor != null) {
            new AppSettings(requireContext()).setGuideShown(guideFor);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // "LAYOUT" must be a layout id. requireArguments() throws if the fragment was given no
        // arguments.
        View view = inflater.inflate(requireArguments().getInt("LAYOUT"), container, false);
        // If "item_width" is missing it reads 0, and the layout's own width is kept.
        int itemWidth = requireArguments().getInt("item_width");
        View item = view.findViewById(R.id.guide_item);
        if (item != null && itemWidth > 0) {
            item.getLayoutParams().width = itemWidth;
        }
        // A tap anywhere on the guide closes it.
        view.setOnClickListener(v -> dismiss());
        return view;
    }
}
