/*
 * Binds each TaskPrapatra in the given list to a submission_list_item row that shows its reference
 * number and submission time. The constructor keeps the caller's list itself rather than a copy,
 * so later changes to it appear once the caller notifies the adapter. Each row's text views are
 * found once in the view holder and then reused on every bind.
 */
package com.vellaza.webviewlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.TaskPrapatra;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.webviewlib.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The earlier submissions of one form, listed under its interlink row: reference number and
 * submission time. A null list shows nothing.
 */
public class SubmissionListAdapter extends RecyclerView.Adapter<SubmissionListAdapter.SubmissionViewHolder> {

    private final List<TaskPrapatra> submissions;

    public SubmissionListAdapter(Context context, List<TaskPrapatra> submissions, FragmentManager fragmentManager) {
        this.submissions = submissions;
    }

    @Override
    public SubmissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubmissionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.submission_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SubmissionViewHolder holder, int position) {
        TaskPrapatra submission = submissions.get(position);
        String reference = submission.getReference_number();
        // A null or empty reference number falls back to the id; for example, id 42 shows "#42".
        holder.referenceNumber.setText(reference != null && !reference.isEmpty() ? reference : "#" + submission.getId());
        // With no submission time the line is empty. Otherwise the pattern gives day, short month
        // name and year, then 12-hour time with an AM/PM marker, using the device's default locale
        // for month names.
        holder.submittedAt.setText(submission.getSubmitted_at() == null ? ""
                : new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(submission.getSubmitted_at()));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so RecyclerView never asks onBindViewHolder to read it.
        return submissions != null ? submissions.size() : 0;
    }

    /**
     * Looks up the two text views once per inflated row, so binding does not search the view tree
     * again.
     */
    static class SubmissionViewHolder extends RecyclerView.ViewHolder {
        final ApplicationTextView referenceNumber;
        final ApplicationTextView submittedAt;

        SubmissionViewHolder(View itemView) {
            super(itemView);
            referenceNumber = itemView.findViewById(R.id.txtReferenceNumber);
            submittedAt = itemView.findViewById(R.id.txtSubmittedAt);
        }
    }
}
