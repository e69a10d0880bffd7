/*
 * Binds a list of Comments into a RecyclerView, one row per comment, showing an author label, an
 * icon for the author type, a formatted date, the comment text and a divider. Rows are inflated
 * from one layout into CommentViewHolder, whose view references onBindViewHolder fills by
 * position. Every branch in binding sets each view explicitly, so a recycled row shows nothing
 * from its previous comment. The constructor also reads the screen width from the activity window
 * and creates an AppSettings for the context.
 */
package com.vellaza.baselib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.R;
import com.vellaza.baselib.model.Comments;
import com.vellaza.baselib.util.LogUtil;
import com.vellaza.baselib.util.AppSettings;
import com.vellaza.language.widget.ApplicationTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String logTag = LogUtil.makeLogTag(CommentsAdapter.class);

    private Context context;
    private List<Comments> comments;

    /**
     * The context must be an AppCompatActivity, because it is cast to one to reach the window
     * manager; any other Context throws ClassCastException here.
     */
    public CommentsAdapter(Context context, List<Comments> comments) {
        this.context = context;
        this.comments = comments;
        prefs = new AppSettings(this.context);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((AppCompatActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Width of the default display in physical pixels, read once when the adapter is built.
        screenWidth = displayMetrics.widthPixels;

    }

    AppSettings prefs;
    int screenWidth;

    private RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {

        View view = inflater.inflate(R.layout.list_comment_layout, parent, false);

        return new CommentViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        return createViewHolder(LayoutInflater.from(viewGroup.getContext()), viewGroup);

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof CommentViewHolder) {

            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;

            Comments singleComment = comments.get(position);

            // Read once so the icon choice below can test for null without calling getAuthor
            // again.
            String authorType = singleComment.getAuthor() != null ? singleComment.getAuthor().getAuthor_type() : null;

            // When the author is null, or is not the current user and has an empty name, the name
            // view is cleared, so a reused row doesn't keep the previous comment's author.
            if (singleComment.getAuthor() != null && singleComment.getAuthor().isMe()) {
                commentViewHolder.authorName.setText(context.getResources().getString(R.string.you));
            } else if (singleComment.getAuthor() != null && !TextUtils.isEmpty(singleComment.getAuthor().getName())) {
                commentViewHolder.authorName.setText(singleComment.getAuthor().getName());
            } else {
                commentViewHolder.authorName.setText("");
            }

            // Type names are matched ignoring case, so "CMSUser" and "cmsuser" both show the CMS
            // icon; a null or unrecognised type hides the icon with GONE so it takes no space in
            // the row.
            if (authorType != null && authorType.equalsIgnoreCase("cmsuser")) {
                commentViewHolder.userTypeIcon.setVisibility(View.VISIBLE);
                commentViewHolder.userTypeIcon.setImageResource(R.drawable.ic_cms_user);
            } else if (authorType != null && authorType.equalsIgnoreCase("appuser")) {
                commentViewHolder.userTypeIcon.setVisibility(View.VISIBLE);
                commentViewHolder.userTypeIcon.setImageResource(R.drawable.ic_app_user);
            } else {
                commentViewHolder.userTypeIcon.setVisibility(View.GONE);
            }

            // The raw Date goes straight to formatDate; a null date makes SimpleDateFormat.format
            // throw.
            commentViewHolder.dateText.setText(formatDate(singleComment.getDate()));
            commentViewHolder.commentText.setText(singleComment.getText());

            // Only the last row, index size() - 1, hides its divider; with three comments, rows 0
            // and 1 show it and row 2 does not.
            if (position == comments.size() - 1) {
                commentViewHolder.dividerView.setVisibility(View.GONE);
            } else {
                commentViewHolder.dividerView.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return (comments != null ? comments.size() : 0);
    }

    /**
     * Builds a new SimpleDateFormat on every call, using the default locale, then lowercases the
     * whole result, so a time of 14:07 ends the string with ": 2:07 pm".
     */
    public String formatDate(Date inputDate) {

        String outputPattern = "dd/MM/yyyy : h:mm aaa";
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        return outputFormat.format(inputDate).toLowerCase();
    }


    /**
     * Holds the row's views, looked up once at inflation so binding does not search the layout
     * again.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        ApplicationTextView authorName, dateText, commentText, dividerView;
        ImageView userTypeIcon;

        public CommentViewHolder(View itemView) {

            super(itemView);

            authorName = itemView.findViewById(R.id.txtAuthorName);
            dateText = itemView.findViewById(R.id.txtDateTime);
            commentText = itemView.findViewById(R.id.txtCommentItem);
            dividerView = itemView.findViewById(R.id.txtDividerLine);
            userTypeIcon = itemView.findViewById(R.id.iv_user_type);

        }
    }
}
