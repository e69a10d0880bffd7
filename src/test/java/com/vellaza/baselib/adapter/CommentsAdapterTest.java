/*
 * Checks that CommentsAdapter binds each row from its own comment. Gson parses two comments, one
 * written by the current user and one by another author. Two view holders are created before
 * either is bound, then bound to positions 0 and 1, and each row's author, text, date and divider
 * are read back. A NotFoundActivity provides the context for inflating the rows.
 */
package com.vellaza.baselib.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.vellaza.baselib.R;
import com.vellaza.baselib.activity.NotFoundActivity;
import com.vellaza.baselib.model.Comments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentsAdapterTest {

    /**
     * Reads the text of one view inside a row.
     */
    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void eachRowShowsItsOwnComment() {
        // The format has no zone, so Gson parses the dates in the JVM's default zone.
        List<Comments> comments = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(
                "[{\"author\":{\"author_type\":\"appuser\",\"is_me\":true,\"name\":\"Asha Rao\"},"
                        + "\"date\":\"2024-03-05T21:07:00\",\"text\":\"Is the hall free?\"},"
                        + "{\"author\":{\"author_type\":\"cmsuser\",\"is_me\":false,\"name\":\"Front desk\"},"
                        + "\"date\":\"2024-03-06T09:30:00\",\"text\":\"Yes, booked for you.\"}]",
                new TypeToken<List<Comments>>() { }.getType());
        NotFoundActivity activity = Robolectric.buildActivity(NotFoundActivity.class).setup().get();
        CommentsAdapter adapter = new CommentsAdapter(activity, comments);
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));

        // both rows exist before either is bound, as when the list first shows
        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(parent, 0);
        RecyclerView.ViewHolder second = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        adapter.onBindViewHolder(second, 1);

        // A comment with is_me set shows the "you" string instead of the author's name.
        assertEquals(activity.getString(R.string.you), text(first, R.id.txtAuthorName));
        assertEquals("Is the hall free?", text(first, R.id.txtCommentItem));
        // Worked example: 2024-03-05T21:07:00 is shown as day/month/year with a 12-hour time,
        // giving "05/03/2024 : 9:07 pm".
        assertEquals("05/03/2024 : 9:07 pm", text(first, R.id.txtDateTime));
        // The divider shows on the first row and is gone on the second, the last of the two.
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.txtDividerLine).getVisibility());
        assertEquals("Front desk", text(second, R.id.txtAuthorName));
        assertEquals("Yes, booked for you.", text(second, R.id.txtCommentItem));
        assertEquals(View.GONE, second.itemView.findViewById(R.id.txtDividerLine).getVisibility());
    }
}
