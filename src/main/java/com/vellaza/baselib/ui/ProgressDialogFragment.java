/*
 * Shows a non-cancelable progress dialog over an AppCompatActivity and hides it again through two
 * static calls. show removes any fragment already under the shared tag, then shows a new instance
 * and keeps it in the static currentDialog. dismissProgress closes whichever instance that field
 * last held.
 */
package com.vellaza.baselib.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vellaza.baselib.R;

public class ProgressDialogFragment extends DialogFragment {
    /**
     * Tracks only the most recently shown instance; each show call overwrites it.
     */
    private static ProgressDialogFragment currentDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_progress_layout, container, false);
        getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
        Drawable d = new ColorDrawable(Color.TRANSPARENT);
        d.setAlpha(90);
        getDialog().getWindow().setBackgroundDrawable(d);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        return rootView;
    }

    /**
     * showing progress dialog in activity
     */
    public static void show(Context context) {
        // The context must be an AppCompatActivity; any other Context makes this cast throw
        // ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) context;
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("Progress_Dailog");
        if (prev != null)
            ft.remove(prev);

        if (prev != null && prev.isAdded()) {
            ft.remove(prev);
        }
        ft.commit();
        currentDialog = new ProgressDialogFragment();

        if (currentDialog.isAdded()) {
            return;
        }
        // Uses the same tag that is looked up above, so the next show call finds and removes this
        // instance.
        currentDialog.show(fm, "Progress_Dailog");
    }

    /**
     * if currentDialog is not null then dismiss The dialog.
     */
    public static void dismissProgress() {
        if (currentDialog != null) {
            // Allows state loss so the dismiss still goes through after the activity has saved its
            // state.
            currentDialog.dismissAllowingStateLoss();
        }
    }
}
