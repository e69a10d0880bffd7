/*
 * Shows image URLs as thumbnails loaded with Picasso and opens a SlideshowFragment at the tapped
 * image. Each row's frame carries its position as a tag, and the click handler reads that tag back
 * and passes the whole URL list and the position in a Bundle. The fragment manager is taken from
 * the activity once at construction and reused for every tap.
 */
package com.vellaza.baselib.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.R;
import com.vellaza.baselib.ui.SlideshowFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<String> imageUrls;
    private FragmentManager fragmentManager;

    public GalleryAdapter(Context context, List<String> imageUrls) {

        // The cast lets the list go into the Bundle through putSerializable, so the caller must
        // pass an ArrayList; the context must likewise be an AppCompatActivity for the cast below,
        // or ClassCastException is thrown.
        this.imageUrls = (ArrayList<String>) imageUrls;
        this.context = context;
        this.fragmentManager = ((AppCompatActivity)this.context).getSupportFragmentManager();

    }

    private RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {

        View view = inflater.inflate(R.layout.horizontal_recycler_item, parent, false);

        return new GalleryViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        return createViewHolder(LayoutInflater.from(viewGroup.getContext()),viewGroup);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Check Holder instance
        if (holder instanceof GalleryViewHolder) {
            // Get Item Holder
            GalleryViewHolder galleryViewHolder = (GalleryViewHolder) holder;

            // Get Image
            Picasso.with(context)
                    .load(imageUrls.get(position))
                    .fit()
                    .centerCrop()
                    .into(galleryViewHolder.imageView, new Callback() {
                        // Both Picasso callbacks are empty, so loading adds no work after the
                        // image is set or fails.
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                        }
                    });

            // The tag is rewritten on every bind, so a recycled frame reports the row it shows
            // now.
            galleryViewHolder.frameLayout.setTag(position);
            galleryViewHolder.frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A frame without a tag ignores the tap.
                    if (view.getTag()!=null){
                        int pos = (int) view.getTag();

                        Bundle args = new Bundle();
                        // The slideshow gets the full URL list under "imageUrlList" and the tapped
                        // index under "position"; tapping the third thumbnail passes position 2.
                        args.putSerializable("imageUrlList", imageUrls);
                        args.putInt("position", pos);
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        SlideshowFragment newFragment = SlideshowFragment.newInstance(context);
                        newFragment.setArguments(args);
                        // Shown in a new transaction under the tag "slideshow", by which the
                        // fragment manager can find it later.
                        newFragment.show(ft, "slideshow");
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, giving zero rows.
        return (imageUrls !=null ? imageUrls.size() : 0);
    }

    /**
     * Holds the thumbnail image and the frame that takes taps.
     */
    public class GalleryViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView ;
        FrameLayout frameLayout;

        public GalleryViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imgGalleryImage);
            frameLayout = itemView.findViewById(R.id.frame_layout);
        }
    }
}
