/*
 * Binds SubmissionAdapter to answers of many field types, parsed from JSON into Prapatra objects,
 * and checks the view each type fills. The types cover text, images, rating stars, file and video
 * names, location, comments and multi-image choices, plus an empty answer shown as '-'. One test
 * lays all rows out in a RecyclerView. The others create and bind holders by hand to check that a
 * reused holder shows only its latest row. The location checks follow the address: setAddress
 * writes a found address into its row, and with location permission and a shadowed Geocoder,
 * binding shows the looked-up address.
 */
package com.vellaza.webviewlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.baselib.model.Prapatra;
import com.vellaza.webviewlib.adapter.SubmissionAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** One submitted form, each answer drawn by its field type. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class SubmissionAdapterTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // The class-wide qualifier makes the screen 4000dp tall, so all eleven rows of the first
        // test are laid out at once. findViewByPosition gives null for rows off screen.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Returns an ArrayList, the list type the adapter's constructor is given here.
     */
    static ArrayList<Prapatra> answers(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<Prapatra>>() { }.getType());
    }

    @Test
    public void eachFieldTypeShowsItsAnswer() {
        // Location, storage and camera permissions are granted and the location provider enabled
        // before binding. The location row still shows its raw coordinates until setAddress
        // replaces them.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // All media answers point at this local address. The assertions check only which views are
        // shown and the text derived from the URLs.
        String img = "http://127.0.0.1:9/";
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        SubmissionAdapter adapter = new SubmissionAdapter(activity, answers("["
                + "{question:'Name', answer:'Asha', field_type:'text'},"
                + "{question:'Photo', answer:'" + img + "p.jpg', field_type:'image_upload', question_image:'" + img + "q.jpg'},"
                + "{question:'Service', answer:'3.7', field_type:'rating', rating_max_step:5},"
                + "{question:'Report', answer:'" + img + "docs/report.pdf', field_type:'file_upload'},"
                + "{question:'Where', answer:'12.97,77.59', field_type:'location'},"
                + "{question:'Thanks for your answers', field_type:'comment'},"
                + "{question:'Colours', answer:'" + img + "a.png," + img + "b.png', field_type:'multiple_choice_image'},"
                + "{question:'Clip', answer:'" + img + "files/clip.mp4', field_type:'video_upload'},"
                + "{question:'Code', answer:'8901234', field_type:'barcode_scanner'},"
                + "{question:'Sign', answer:'" + img + "s.png', field_type:'canvas_signature'},"
                + "{question:'Selfie', answer:'', field_type:'image_capture'}]"),
                activity.getSupportFragmentManager());
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.LayoutManager rows = list.getLayoutManager();

        // Question numbers are position plus one, then a dot and a space: row 0 gives '1. '.
        assertEquals("1. ", text(rows.findViewByPosition(0), R.id.txtQuestionNumber));
        assertEquals("Name", text(rows.findViewByPosition(0), R.id.txtFormTypeName));
        assertEquals("Asha", text(rows.findViewByPosition(0), R.id.txtFormText));
        assertEquals(View.VISIBLE, rows.findViewByPosition(1).findViewById(R.id.imgSubmittedImage).getVisibility());
        assertEquals(View.VISIBLE, rows.findViewByPosition(1).findViewById(R.id.llQuestionImage).getVisibility());
        AppCompatRatingBar rating = rows.findViewByPosition(2).findViewById(R.id.rbRatingBar);
        assertEquals(5, rating.getNumStars());
        // An answer of '3.7' with rating_max_step 5 shows five stars and a rating of exactly 3,
        // with the fraction dropped (delta 0).
        assertEquals(3f, rating.getRating(), 0f);
        // A file answer shows only the last segment of its URL: .../docs/report.pdf gives
        // report.pdf. The video row at 7 does the same in tvVideoName.
        assertEquals("report.pdf", text(rows.findViewByPosition(3), R.id.txtFormText));
        assertEquals("12.97,77.59", text(rows.findViewByPosition(4), R.id.txtFormText));
        assertEquals("Thanks for your answers",
                text(rows.findViewByPosition(5), R.id.formbuilderlib_submission_detail_question_text));
        // The multi-image answer is split at the comma into two URLs, and each gets one child
        // view.
        assertEquals(2, ((ViewGroup) rows.findViewByPosition(6).findViewById(R.id.llChoiceImage)).getChildCount());
        assertEquals("clip.mp4", text(rows.findViewByPosition(7), R.id.tvVideoName));
        assertEquals("8901234", text(rows.findViewByPosition(8), R.id.txtFormText));
        assertEquals(View.VISIBLE, rows.findViewByPosition(9).findViewById(R.id.imgSubmittedImage).getVisibility());
        // image_capture with an empty answer shows '-' as its text.
        assertEquals("-", text(rows.findViewByPosition(10), R.id.txtFormText));

        // the address looked up for the location comes back through AddressCallback
        adapter.setAddress("12 MG Road, Bengaluru", 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12 MG Road, Bengaluru", text(rows.findViewByPosition(4), R.id.txtFormText));

        // a question image opens on its own in the slideshow
        rows.findViewByPosition(1).findViewById(R.id.imgQuestionImage).performClick();
        // Tapping the question image adds a fragment tagged slideshow to the fragment manager
        // given to the adapter. The commit runs on the main looper, hence this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("slideshow"));
    }

    @Test
    public void reusedRowsShowOnlyTheirOwnAnswer() {
        ArrayList<Prapatra> answers = answers("["
                + "{question:'Colours', answer:'http://127.0.0.1:9/a.png,http://127.0.0.1:9/b.png', field_type:'multiple_choice_image'},"
                + "{question:'Colour', answer:'http://127.0.0.1:9/c.png', field_type:'multiple_choice_image'},"
                + "{question:'Colours', answer:'', field_type:'multiple_choice_image'},"
                + "{question:'Service', answer:'', field_type:'rating', rating_max_step:5},"
                + "{question:'Service', answer:'4', field_type:'rating', rating_max_step:5}]");
        SubmissionAdapter adapter = new SubmissionAdapter(activity, answers, activity.getSupportFragmentManager());
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        // Holders are made for a row's view type and bound by hand, without layout, so one holder
        // takes several rows in turn.
        RecyclerView.ViewHolder choice = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        ViewGroup images = choice.itemView.findViewById(R.id.llChoiceImage);

        adapter.onBindViewHolder(choice, 0);
        adapter.onBindViewHolder(choice, 0);
        // Binding the same row twice must still give two images, so the count must not grow across
        // binds. It then drops to one, and to none for the empty answer.
        assertEquals(2, images.getChildCount());
        adapter.onBindViewHolder(choice, 1);
        assertEquals(1, images.getChildCount());
        adapter.onBindViewHolder(choice, 2);
        assertEquals(0, images.getChildCount());
        // The empty choice answer falls back to '-' as text.
        assertEquals("-", text(choice.itemView, R.id.txtFormText));

        RecyclerView.ViewHolder rating = adapter.onCreateViewHolder(parent, adapter.getItemViewType(3));
        adapter.onBindViewHolder(rating, 3);
        // The empty rating is bound before the '4' rating on the same holder, and the bar must be
        // visible for the second.
        adapter.onBindViewHolder(rating, 4);
        assertEquals(View.VISIBLE, rating.itemView.findViewById(R.id.rbRatingBar).getVisibility());
    }

    @Test
    @Config(shadows = SubmissionAdapterTest.OneAddressGeocoder.class)
    public void aLocationRowShowsItsAnswerWithoutAskingAndItsAddressWithoutRebinding() {
        SubmissionAdapter adapter = new SubmissionAdapter(activity, answers(
                "[{question:'Where', answer:'12.97,77.59', field_type:'location'}]"), activity.getSupportFragmentManager());
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        // Before any permission is granted the row shows the raw coordinates, and the next check
        // requires that binding requested no permission.
        assertEquals("12.97,77.59", text(row.itemView, R.id.txtFormText));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // With fine location granted, rebinding goes through the shadowed Geocoder, whose single
        // address line 'MG Road' is shown followed by a newline.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A one-element array lets the anonymous observer count. onChanged fires only for
        // whole-set notifications, so a count of 0 means the address was not shown through
        // notifyDataSetChanged.
        int[] changes = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        adapter.onBindViewHolder(row, 0);
        assertEquals("MG Road\n", text(row.itemView, R.id.txtFormText));
        assertEquals(0, changes[0]);
    }

    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, "MG Road");
            return Collections.singletonList(address);
        }
    }

    /**
     * Throws if the row is null because it is not laid out, or if the view is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
