package com.vellaza.bookinglib;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendaza.teamlatagoel.testing.Backend;
import com.google.gson.Gson;
import com.vellaza.baselib.model.booking_model.Facility;
import com.vellaza.bookinglib.common.ApplicationViewSpinner;

import org.robolectric.shadows.ShadowDialog;

import stub.BackendStub;

/** What the booking tests do on the screens, as a user would. */
final class Screens {

    /**
     * Holds static helpers only.
     */
    private Screens() {
    }

    /** The facility of the stand-in's data, as the facilities list hands it on. */
    static Facility facility(Backend backend, int id) {
        return new Gson().fromJson(BackendStub.find(backend.stub.list("facilities"), id), Facility.class);
    }

    /** The row at this position, laid out. */
    static View row(RecyclerView list, int position) {
        // Forces a measure and layout at 480×4000 px so that rows up to this position are bound;
        // without a layout pass findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int count(RecyclerView list) {
        // A list with no adapter yet counts as 0, so polling before the first answer doesn't
        // throw.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Opens the spinner's list and taps the entry at this position. */
    static void pick(ApplicationViewSpinner spinner, int position) {
        spinner.performClick();
        // The entries live in the latest dialog shown, so pick must follow the click that opened
        // this spinner's dialog.
        ListView entries = ShadowDialog.getLatestDialog().findViewById(R.id.lvColors);
        // The position doubles as the item id; no row view is passed.
        entries.performItemClick(null, position, position);
    }
}
