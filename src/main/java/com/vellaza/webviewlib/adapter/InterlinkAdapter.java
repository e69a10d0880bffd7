/*
 * Lists interlink items, all in one row layout. In task or booking mode, render_form rows also
 * show a mandatory mark, a Submit or Submit again label, and a nested list of earlier submissions.
 * Those submissions are looked up in the submissions map by the value of the form's "id" data
 * entry, and the same value is checked against mandatoryIds. Rows for other hosts hide those extra
 * views, because holders are reused. When clickEnabled is set, tapping a live item with data calls
 * openLink. openLink opens page_w URLs in a custom tab and starts other hosts for a result with
 * request code 101. formData, url and title are shared scratch fields, overwritten on each bind or
 * open.
 */
package com.vellaza.webviewlib.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.activity.NotFoundActivity;
import com.vellaza.baselib.model.TaskPrapatra;
import com.vellaza.baselib.model.interlink_model.Item;
import com.vellaza.baselib.model.interlink_model.ListItem;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.webviewlib.CustomTabCallback;
import com.vellaza.webviewlib.R;
import com.vellaza.webviewlib.WebViewLauncher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InterlinkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<Item> items;
    /**
     * Shared scratch field holding the data of the most recently bound form row or opened item,
     * not one list per row.
     */
    List<ListItem> formData;
    /**
     * taskMode is checked before bookingMode, both when binding and when choosing the sourceScreen
     * extra, so it wins when both are set.
     */
    boolean taskMode = false;
    String url, title;

    /**
     * When false, no click listener is attached and the submit label is hidden.
     */
    private boolean clickEnabled;

    /**
     * Keyed by the string value of a form's "id" data entry; may be null, in which case
     * findSubmissions finds nothing.
     */
    private Map<String, List<TaskPrapatra>> submissions;

    private boolean bookingMode;

    /**
     * Each value is compared with a form's "id" value after parsing it as an int.
     */
    List<Integer> mandatoryIds; //ids of ListItems which are mandatory

    /**
     * Passed to every nested SubmissionListAdapter created in bindSubmissions.
     */
    private FragmentManager fragmentManager;

    public InterlinkAdapter(Context context, List<Item> items, List<Integer> mandatoryIds, Map<String, List<TaskPrapatra>> submissions, boolean taskMode, boolean bookingMode, FragmentManager fragmentManager, boolean clickEnabled) {
        this.context = context;
        this.items = items;
        this.submissions = submissions;
        this.taskMode = taskMode;
        this.bookingMode = bookingMode;
        this.mandatoryIds = mandatoryIds;
        this.fragmentManager = fragmentManager;
        this.clickEnabled = clickEnabled;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // There is a single view type, so every row uses the same layout and holder.
        View view = inflater.inflate(R.layout.deeplink_item_layout, parent, false);
        return new FormViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FormViewHolder formViewHolder = (FormViewHolder) holder;

        final Item item = items.get(position);
        formViewHolder.itemLink.setText(item.getName());

        if (item.getHost().equals("render_form")) {

            // Task mode keeps the layout's own mandatory text; booking mode below sets a
            // booking-specific string.
            if (taskMode) {//tasked
                formData = item.getData();

                formViewHolder.submitAgainText.setVisibility(View.VISIBLE);

                bindSubmissions(formViewHolder, position);

                if (isMandatory(formData)) {
                    formViewHolder.mandatoryStar.setVisibility(View.VISIBLE);
                    formViewHolder.mandatoryText.setVisibility(View.VISIBLE);
                } else {
                    formViewHolder.mandatoryText.setVisibility(View.GONE);
                    formViewHolder.mandatoryStar.setVisibility(View.GONE);
                }

            } else { //non tasked
                if (bookingMode) {
                    formData = item.getData();
                    formViewHolder.submitAgainText.setVisibility(View.VISIBLE);

                    bindSubmissions(formViewHolder, position);

                    if (isMandatory(formData)) {
                        formViewHolder.mandatoryStar.setVisibility(View.VISIBLE);
                        formViewHolder.mandatoryText.setVisibility(View.VISIBLE);
                        formViewHolder.mandatoryText.setText(context.getResources().getString(R.string.mandatory_for_booking));
                    } else {
                        formViewHolder.mandatoryText.setVisibility(View.GONE);
                        formViewHolder.mandatoryStar.setVisibility(View.GONE);
                    }
                } else {
                    // With neither mode set, only the submit label is hidden for form rows.
                    formViewHolder.submitAgainText.setVisibility(View.GONE);
                }

            }
            formViewHolder.folderName.setVisibility(View.GONE);
            // This form icon stays unless a non-empty image URL replaces it below.
            formViewHolder.itemImage.setImageResource(R.drawable.ic_iterlinking_form_item_icon);

        } else if (item.getHost().equals("page_l") || item.getHost().equals("page_d") || item.getHost().equals("page_g") || item.getHost().equals("page_w")) {
            // Appending an empty string turns the folder name into a String for setText.
            formViewHolder.folderName.setText(item.getFolderName() + "");
            formViewHolder.folderName.setVisibility(View.VISIBLE);

        } else if (item.getHost().equals("page_list") || item.getHost().equals("broadcast_Detail") || item.getHost().equals("payment_link") || item.getHost().equals("product_category") || item.getHost().equals("facility")) {
            formViewHolder.folderName.setVisibility(View.GONE);

        }
        if (!item.getHost().equals("render_form")) {
            // a recycled holder may still show a form row's icon, mandatory mark, submit label and submissions
            formViewHolder.itemImage.setImageDrawable(null);
            formViewHolder.mandatoryStar.setVisibility(View.GONE);
            formViewHolder.mandatoryText.setVisibility(View.GONE);
            formViewHolder.submitAgainText.setVisibility(View.GONE);
            formViewHolder.recyclerContainer.setVisibility(View.GONE);
        }
        // A null or empty URL keeps the form icon set above; other rows then show no image.
        if (item.getImageUrl() != null) {
            if (!item.getImageUrl().isEmpty()) {
                // Loaded at its original size into the icon view, replacing the form icon if one
                // was set.
                Picasso.with(context).load(item.getImageUrl()).into(formViewHolder.itemImage);
            }
        }

        if (clickEnabled) {

            formViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the item bound here; items with null or empty data
                    // ignore the tap, and items that are not live open the not-found screen.
                    if (item.getData() != null && item.getData().size() > 0) {

                        if (item.isLive()) {
                            openLink(item, context);
                        } else {
                            context.startActivity(new Intent(context, NotFoundActivity.class));
                        }
                    }
                }
            });
        } else {
            // Hides the submit label even when task or booking mode made it visible above.
            formViewHolder.submitAgainText.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * Inner, not static, so it can use the adapter's context to build its layout manager.
     */
    private class FormViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout parentLayout;
        private LinearLayout itemLayout;
        private TextView itemLink;
        private ImageView itemImage;
        private TextView folderName;
        private ImageView mandatoryStar;
        private ApplicationTextView mandatoryText;

        private ApplicationTextView submitAgainText;
        private RecyclerView submissionList;

        private LinearLayout recyclerContainer;

        private LinearLayoutManager layoutManager;

        FormViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.llParentLayout);
            itemLayout = itemView.findViewById(R.id.llItemLayout);
            itemLink = itemView.findViewById(R.id.txtItemLink);
            itemImage = itemView.findViewById(R.id.imgItemLink);
            folderName = itemView.findViewById(R.id.txtFolderName);

            mandatoryText = itemView.findViewById(R.id.txtMandatory);
            mandatoryStar = itemView.findViewById(R.id.imgMandatoryStar);
            submitAgainText = itemView.findViewById(R.id.txtSubmitAgain);
            // ORs in the underline flag so the label's existing paint flags are kept.
            submitAgainText.setPaintFlags(submitAgainText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            recyclerContainer = itemView.findViewById(R.id.llRecyclerContainer);
            // Each holder builds its own layout manager, because a LayoutManager can be attached
            // to only one RecyclerView.
            layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            submissionList = itemView.findViewById(R.id.recyclerSubmissionList);
            submissionList.setLayoutManager(layoutManager);
            submissionList.setItemAnimator(new DefaultItemAnimator());
        }


    }

    /**
     * The context must be an Activity, because it is cast for both the custom tab and
     * startActivityForResult. A page_w item without a url key opens the not-found screen.
     */
    public void openLink(Item item, Context context) {
        // Overwrites the shared formData field with this item's data.
        formData = item.getData();

        if (item.getHost().equals("page_w")) {
            url = null;
            title = null;

            for (int i = 0; i < formData.size(); i++) {
                if (formData.get(i).getKey().equalsIgnoreCase("url")) {
                    url = formData.get(i).getValue();
                }

                if (formData.get(i).getKey().equalsIgnoreCase("title")) {
                    title = formData.get(i).getValue();
                }
            }
            if (url == null) {
                context.startActivity(new Intent(context, NotFoundActivity.class));
                return;
            }


            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // custom tab colored with the primary color
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.primary_color_one));
            builder.setShowTitle(true);

            WebViewLauncher.openCustomTab((Activity) context, builder.build(), Uri.parse(url), title, new CustomTabCallback());
        } else {
            // The item's host becomes the authority of a custom-scheme URI.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("demovendor_sampleclient://" + item.getHost()));
            for (int i = 0; i < formData.size(); i++) {
                // Entries typed "integer" are sent as int extras, e.g. value "12" becomes 12; all
                // other types are sent as strings.
                if (formData.get(i).getType().equals("integer")) {
                    intent.putExtra(formData.get(i).getKey(), Integer.parseInt(formData.get(i).getValue()));
                } else
                    intent.putExtra(formData.get(i).getKey(), formData.get(i).getValue());
            }
            intent.putExtra("is_interlink_screen", true);
            // With neither mode set, no sourceScreen extra is added.
            if (taskMode) {
                intent.putExtra("sourceScreen", "task");
            } else if (bookingMode) {
                intent.putExtra("sourceScreen", "booking");
            }
            // The result comes back to the Activity's onActivityResult with request code 101; if
            // no activity handles the intent, the not-found screen opens instead.
            try {
                ((Activity) context).startActivityForResult(intent, 101);
            } catch (ActivityNotFoundException ex) {
                context.startActivity(new Intent(context, NotFoundActivity.class));
            }
        }

    }

    /**
     * Sets the label to Submit again and shows the nested list when at least one submission
     * exists; otherwise it shows Submit and hides the list. A new SubmissionListAdapter is created
     * on every bind.
     */
    public void bindSubmissions(FormViewHolder formViewHolder, int position) {

        // Can yield null when the form id has no entry in the map. SubmissionListAdapter then
        // receives null.
        List<TaskPrapatra> taskPrapatras = findSubmissions(items.get(position).getData());

        if (taskPrapatras != null && taskPrapatras.size() > 0) {
            formViewHolder.submitAgainText.setText(context.getResources().getString(R.string.submit_again));
            formViewHolder.recyclerContainer.setVisibility(View.VISIBLE);
        } else {
            formViewHolder.submitAgainText.setText(context.getResources().getString(R.string.submit));
            formViewHolder.recyclerContainer.setVisibility(View.GONE);
        }

        SubmissionListAdapter submissionListAdapter = new SubmissionListAdapter(context, taskPrapatras, fragmentManager);
        formViewHolder.submissionList.setAdapter(submissionListAdapter);
        submissionListAdapter.notifyDataSetChanged();


    }

    //used to search if submissions for a form exist
    public List<TaskPrapatra> findSubmissions(List<ListItem> data) {
        // Starts as an empty list, so data with no "id" entry yields an empty list; a matching id
        // replaces it with the map's value, and the last "id" entry wins.
        List<TaskPrapatra> submissions = new ArrayList<>();

        for (ListItem listItem : data) {
            if (listItem.getKey().equals("id")) {
                if (this.submissions != null) {
                    submissions = this.submissions.get(listItem.getValue());
                }
            }
        }
        return submissions;
    }

    /**
     * The last "id" entry decides the result; with no "id" entry it is false. For example, id "7"
     * with mandatoryIds [3, 7] gives true.
     */
    public boolean isMandatory(List<ListItem> listItems) {

        boolean mandatory = false;
        for (int i = 0; i < listItems.size(); i++) {
            if (listItems.get(i).getKey().equals("id")) {
                mandatory = mandatoryIds.contains(Integer.parseInt(listItems.get(i).getValue()));
            }
        }
        return mandatory;
    }


}
