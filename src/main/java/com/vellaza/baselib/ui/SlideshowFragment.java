/*
 * Shows a full-screen, swipeable gallery in a dialog, loading each page's image with Picasso into
 * a zoomable PhotoView. Its arguments choose the source: a list of GalleryPhotos when isCustomList
 * is true, otherwise a list of URL strings, plus the page to open first. onCreateView reads them,
 * attaches SlideshowPagerAdapter and a page listener, and then jumps to that page; each later page
 * change rewrites the caption.
 */
package com.vellaza.baselib.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vellaza.baselib.R;
import com.vellaza.baselib.model.GalleryPhotos;
import com.vellaza.baselib.util.LogUtil;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.language.widget.ApplicationViewPager;
import com.squareup.picasso.Picasso;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

public class SlideshowFragment extends DialogFragment {
    private static final String TAG = LogUtil.makeLogTag(SlideshowFragment.class);
    private ArrayList<GalleryPhotos> galleryPhotos;
    private ApplicationViewPager viewPager;

    private ArrayList<String> imageUrls;
    private ApplicationTextView positionText;
    private int position = 0;
    private boolean isCustomList = false;

    private Context context;

    /**
     * Ignores the context and sets no arguments, so the caller must call setArguments with the
     * keys read in onCreateView before the fragment is shown; otherwise getArguments() returns
     * null there.
     */
    public static SlideshowFragment newInstance(Context context) {
        return new SlideshowFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen black theme without a title bar, so the pager covers the whole screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_slideshow, container, false);
        viewPager = rootView.findViewById(R.id.coreutil_slideshow_pager);
        positionText = rootView.findViewById(R.id.coreutil_position_text_view);


        ImageView back = rootView.findViewById(R.id.coreutil_close_image);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Only the list that matches this flag is read and the other stays null; every later
        // branch checks the same flag before it touches a list.
        isCustomList = getArguments().getBoolean("isCustomList", false);
        if (isCustomList) {
            galleryPhotos = getArguments().getParcelableArrayList("galleryPhotos");
        } else {
            imageUrls = (ArrayList<String>) getArguments().getSerializable("imageUrlList");
        }
        // Defaults to 0 when the key is absent.
        position = getArguments().getInt("position");


        SlideshowPagerAdapter adapter = new SlideshowPagerAdapter();
        viewPager.setAdapter(adapter);

        // displaying selected image first
        viewPager.addOnPageChangeListener(pageListener);
        showPage(position);

        return rootView;
    }

    /**
     * Custom lists show each photo's own text, while URL lists show a 1-based counter: position 2
     * of five URLs reads "3 of 5".
     */
    private void updateCaption(int position) {

        if (isCustomList) {
                positionText.setText(galleryPhotos.get(position).getText());

        } else {

            positionText.setText((position + 1) + " of " + imageUrls.size());

            String desc = imageUrls.get(position);
        }
    }

    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int page) {

            updateCaption(page);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Jumps without animation and sets the caption directly from the position field, which equals
     * page for the one call in onCreateView.
     */
    private void showPage(int page) {
        viewPager.setCurrentItem(page, false);
        updateCaption(position);
    }

    /**
     * Each page is its own inflated view, which is why isViewFromObject compares by identity and
     * destroyItem can remove the object straight from the container.
     */
    public class SlideshowPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            if (isCustomList)
                return galleryPhotos.size();
            else
                return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View viewLayout = inflater.inflate(R.layout.image_fullscreen_preview, container, false);

            String imageUrl = null;

            if (isCustomList) {
                imageUrl = galleryPhotos.get(position).getUrl();
            } else {
                imageUrl = imageUrls.get(position);

            }
            PhotoView imgDisplay = viewLayout.findViewById(R.id.coreutil_image_preview);


            // If the fragment has lost its activity or is no longer added, the page view is
            // returned without an image and without being added to the container.
            FragmentActivity localActivity = getActivity();
            if (localActivity == null) {
                return viewLayout;
            }
            if (!isAdded()) {
                return viewLayout;
            }
            Picasso.with(localActivity).load(imageUrl).into(imgDisplay);

            container.addView(viewLayout);
            return viewLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }
}
