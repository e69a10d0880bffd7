/*
 * Shows a list of link items in a RecyclerView, with an optional divider header row at position 0.
 * When hasHeader is set, getItemViewType, getItem and getItemCount all shift by one to make room
 * for that header. Binding picks the folder label and icon from the item's host string. A tap on a
 * web_link row opens its URL in a custom tab through openWebLink. Other live rows with data go
 * through openItem, which opens page_w URLs in a custom tab and sends every other host as a VIEW
 * intent with the item's data as extras, falling back to NotFoundActivity.
 */
package com.vellaza.webviewlib.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.activity.NotFoundActivity;
import com.vellaza.baselib.model.interlink_model.Item;
import com.vellaza.baselib.model.interlink_model.ListItem;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.webviewlib.CustomTabCallback;
import com.vellaza.webviewlib.R;
import com.vellaza.webviewlib.WebViewLauncher;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DeeplinkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Item> items;
    /**
     * Scratch fields filled by openItem for page_w items; they are reset to null on each call so
     * values from an earlier item do not leak into the next one.
     */
    private String url, title;
    private final int viewTypeHeader = 0, viewTypeItem = 1;
    /**
     * When true, adapter position 0 is the divider header and list item i is shown at position i +
     * 1.
     */
    private boolean hasHeader;


    public DeeplinkAdapter(Context context, List<Item> items, boolean hasHeader) {
        this.context = context;
        this.items = items;
        this.hasHeader = hasHeader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view;
        // Only the header type differs from viewTypeItem, so every other type gets the divider
        // layout.
        if (viewType == viewTypeItem) {
            view = inflater.inflate(R.layout.deeplink_item_layout, parent, false);
            return new ItemViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.deeplink_divider_header, parent, false);
            return new DividerViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, positions 0, 1, 2 map to header, item, item; without one, every position
        // is an item.
        if (position == 0 && hasHeader) {
            return viewTypeHeader;
        } else {
            return viewTypeItem;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Divider holders have nothing to bind.
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final Item item = getItem(position);
            itemViewHolder.itemLink.setText(item.getName());
            // These hosts hide the folder label; their icon comes only from the image URL further
            // down.
            if (item.getHost().equals("render_form") || item.getHost().equals("page_list") || item.getHost().equals("broadcast_Detail") || item.getHost().equals("payment_link") || item.getHost().equals("product_category") || item.getHost().equals("facility")) {
                itemViewHolder.folderName.setVisibility(View.GONE);
            } else if (item.getHost().equals("page_l") || item.getHost().equals("page_d") || item.getHost().equals("page_w") || item.getHost().equals("page_g") ) {
                // Appending an empty string turns the folder name into a String for setText.
                itemViewHolder.folderName.setText(item.getFolderName() + "");
                itemViewHolder.folderName.setVisibility(View.VISIBLE);
            } else if(item.getHost().equals("web_link")){
                itemViewHolder.folderName.setVisibility(View.GONE);
                // Web links get a fixed drawable tinted with the tertiary background color instead
                // of a remote image.
                itemViewHolder.itemImage.setImageResource(R.drawable.ic_web_shapes);
                itemViewHolder.itemImage.setColorFilter(context.getResources().getColor(R.color.background_tertiary));
            }
            if (!item.getHost().equals("web_link")) {
                // a recycled holder may still show a web row's icon and tint
                itemViewHolder.itemImage.clearColorFilter();
                itemViewHolder.itemImage.setImageDrawable(null);
            }
            if (item.getImageUrl() != null) {
                // Web links skip Picasso so their fixed icon is kept; other images are scaled to a
                // 40 dp square.
                if ((!item.getImageUrl().isEmpty()) && (!item.getHost().equals("web_link"))) {
                        Picasso.with(context).load(item.getImageUrl()).resize(AnalyticsUtils.dpToPx(40),AnalyticsUtils.dpToPx(40)).into(itemViewHolder.itemImage);
                }

            }

            // The listener captures the item bound here, so rebinding the holder replaces it with
            // the new row's item.
            itemViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item.getHost().equals("web_link")){
                        openWebLink(item.getName(), item.getWebUrl());
                    }else {
                        // Non-web items with null or empty data ignore the tap; items that are not
                        // live open the not-found screen.
                        if (item.getData() != null && item.getData().size() > 0) {
                            if (item.isLive()) {
                                openItem(item, context);
                            } else {
                                context.startActivity(new Intent(context, NotFoundActivity.class));
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Maps an adapter position to a list index, e.g. with a header position 3 reads items[2]. It
     * is only reached for item rows, so the index is never -1.
     */
    private Item getItem(int position) {
        if (hasHeader){
            return items.get(position - 1);
        } else {
            return items.get(position);
        }
    }

    /**
     * For page_w, url and title come from data entries whose keys match case-insensitively, and a
     * later match overwrites an earlier one. Any other host becomes a VIEW intent whose extras are
     * the data entries plus is_interlink_screen. If no activity handles that intent, the not-found
     * screen opens instead.
     */
    public void openItem(Item item, Context context) {
        List<ListItem> formData = item.getData();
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
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.primary_color_one));
            builder.setShowTitle(true);

            // The context is cast to Activity, so this adapter must be created with an Activity
            // for page_w items to open.
            WebViewLauncher.openCustomTab((Activity) context, builder.build(), Uri.parse(url), title, new CustomTabCallback());
        }  else {
            // The item's host becomes the authority of a custom-scheme URI, e.g. host page_l gives
            // "<scheme>://page_l".
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("demovendor_sampleclient://" + item.getHost()));
            for (int i = 0; i < formData.size(); i++) {
                // Entries typed "integer" are sent as int extras, e.g. key id with value "12"
                // becomes the int 12; all other types are sent as strings.
                if (formData.get(i).getType().equals("integer")) {
                    intent.putExtra(formData.get(i).getKey(), Integer.parseInt(formData.get(i).getValue()));
                } else
                    intent.putExtra(formData.get(i).getKey(), formData.get(i).getValue());
            }
            intent.putExtra("is_interlink_screen", true);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                context.startActivity(new Intent(context, NotFoundActivity.class));
            }
        }

    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows even with a header, so the divider is not shown alone; 3
        // items plus a header gives 4 rows.
        if(hasHeader){
            if (items != null) {
                return items.size() + 1;
            } else {
                return 0;
            }

        } else {
            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }
    }

    /**
     * Holds the views of one link row; the click listener is attached to parentLayout.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout parentLayout;
        public LinearLayout itemLayout;
        public TextView itemLink;
        public ImageView itemImage;
        public TextView folderName;


        public ItemViewHolder(View itemView) {
            super(itemView);

            parentLayout = itemView.findViewById(R.id.llParentLayout);
            itemLayout = itemView.findViewById(R.id.llItemLayout);
            itemLink = itemView.findViewById(R.id.txtItemLink);
            itemImage = itemView.findViewById(R.id.imgItemLink);
            folderName = itemView.findViewById(R.id.txtFolderName);
        }
    }

    /**
     * Used for web_link rows, which pass the item name as the title and its web URL. The context
     * must be an Activity because of the cast below.
     */
    public void openWebLink(String title, String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // custom tab colored with the primary color
        builder.setToolbarColor(context.getResources().getColor(R.color.primary_color_one));
        builder.setShowTitle(true);

        WebViewLauncher.openCustomTab((Activity) context, builder.build(), Uri.parse(url), title, new CustomTabCallback());
    }

    /**
     * Divider rows are static, so the holder keeps no view references.
     */
    public class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }


}
