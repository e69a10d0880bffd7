/*
 * Builds an InterlinkAdapter over two render_form rows and one page_l row, and checks what each
 * laid-out row shows. Form 7 is the only id in the integer list passed third, and the test expects
 * its row to be marked mandatory. Earlier submissions arrive as a map from the form id, as a
 * string, to TaskPrapatra objects parsed with a date pattern. A holder rebound from the form row
 * to the page row must hide every form-only view, and tapping the form row must start the form's
 * deep link for a result.
 */
package com.vellaza.webviewlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.vellaza.baselib.model.TaskPrapatra;
import com.vellaza.webviewlib.adapter.InterlinkAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** A booking's forms with their earlier submissions and mandatory marks. */
@RunWith(RobolectricTestRunner.class)
public class InterlinkAdapterTest {

    @Test
    public void formsShowTheirSubmissionsAndMandatoryMarksAndReturnTheirResult() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        // as the booking screens get them: "submissions" keyed by form id, dates as ApiClient reads them
        Map<String, List<TaskPrapatra>> submissions = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
                .fromJson("{'7': [{id: 31, reference_number: 'SUB-31', submitted_at: '2024-05-12T10:30:00'}]}",
                        new TypeToken<Map<String, List<TaskPrapatra>>>() { }.getType());
        // The rows reuse DeeplinkAdapterTest.items. Unlike DeeplinkAdapter built with true, this
        // adapter puts item 0 at position 0, as the findViewByPosition(0) checks show.
        InterlinkAdapter adapter = new InterlinkAdapter(activity, DeeplinkAdapterTest.items(
                "[{name:'Waiver', host:'render_form', is_live:true, data:[{key:'id', value:'7', type:'integer'}]},"
                        + "{name:'Feedback', host:'render_form', is_live:true, data:[{key:'id', value:'8', type:'integer'}]},"
                        + "{name:'Rules', host:'page_l', folder_name:'Club', is_live:true, data:[{key:'id', value:'12', type:'integer'}]}]"),
                Arrays.asList(7), submissions, false, true, activity.getSupportFragmentManager(), true);
        list.setAdapter(adapter);
        // One idle lays out both the outer rows and the nested submissions list inside the waiver
        // row.
        shadowOf(Looper.getMainLooper()).idle();

        View waiver = list.getLayoutManager().findViewByPosition(0);
        assertEquals(View.VISIBLE, waiver.findViewById(R.id.imgMandatoryStar).getVisibility());
        assertEquals("Mandatory for booking", text(waiver, R.id.txtMandatory));
        // Form 7 has an earlier submission, so it offers 'Submit again'. Form 8 has none and shows
        // 'Submit'.
        assertEquals("Submit again", text(waiver, R.id.txtSubmitAgain));
        RecyclerView earlier = waiver.findViewById(R.id.recyclerSubmissionList);
        assertEquals(View.VISIBLE, waiver.findViewById(R.id.llRecyclerContainer).getVisibility());
        // The nested list shows each submission's reference_number.
        assertEquals("SUB-31", text(earlier.getLayoutManager().findViewByPosition(0), R.id.txtReferenceNumber));

        View feedback = list.getLayoutManager().findViewByPosition(1);
        assertEquals(View.GONE, feedback.findViewById(R.id.imgMandatoryStar).getVisibility());
        assertEquals(View.GONE, feedback.findViewById(R.id.txtMandatory).getVisibility());
        assertEquals("Submit", text(feedback, R.id.txtSubmitAgain));
        assertEquals(View.GONE, feedback.findViewById(R.id.llRecyclerContainer).getVisibility());

        // a page row on a holder that showed the mandatory form shows none of the form's marks
        RecyclerView.ViewHolder reused = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(reused, 0);
        adapter.onBindViewHolder(reused, 2);
        for (int id : new int[] {R.id.imgMandatoryStar, R.id.txtMandatory, R.id.txtSubmitAgain, R.id.llRecyclerContainer}) {
            assertEquals(View.GONE, reused.itemView.findViewById(id).getVisibility());
        }

        waiver.findViewById(R.id.llParentLayout).performClick();
        // The form is opened with startActivityForResult, so it is read back with
        // getNextStartedActivityForResult, which also carries request code 101.
        ShadowActivity.IntentForResult form = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, form.requestCode);
        Intent intent = form.intent;
        assertEquals("demovendor_sampleclient://render_form", intent.getDataString());
        assertEquals(7, intent.getIntExtra("id", 0));
        // sourceScreen is booking for a form opened from this list, beside the form's id as an int
        // extra.
        assertEquals("booking", intent.getStringExtra("sourceScreen"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
