/*
 * Shows submitted form answers, one `Prapatra` per `RecyclerView` row, with one of nine holder
 * layouts. `getItemViewType` turns each item's field type, and for some types whether an answer
 * exists, into a number from 1 to 10. `onCreateViewHolder` turns that number into a layout and
 * holder. `onBindViewHolder` branches on the holder's class to fill the question number, question
 * text, optional question image and answer. Binding stores the row position, or an image index, as
 * a view tag, and listeners set once in the holder constructors read that tag at click time to
 * index the shared list and open a slideshow dialog or a video viewer. Location answers are turned
 * into an address on bind, and the address is written back onto the item so later binds show it at
 * once.
 */
package com.vellaza.webviewlib.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.Prapatra;
import com.vellaza.baselib.ui.SlideshowFragment;
import com.vellaza.baselib.util.LogUtil;
import com.vellaza.baselib.utils.PermissionUtils;
import com.vellaza.baselib.utils.Refreshable;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.webviewlib.R;
import com.vellaza.webviewlib.listener.AddressCallback;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as its own `AddressCallback`: `setAddress` writes into this adapter's list and refreshes
 * all rows. The `onReset` body required by `Refreshable` is empty.
 */
public class SubmissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Refreshable, AddressCallback {
    private static final String TAG = LogUtil.makeLogTag(SubmissionAdapter.class);
    AddressCallback callback;
    /**
     * The one list that binding, view type lookup and every click listener index by position. Tags
     * hold positions from the last bind, so changing this list without notifying the adapter
     * leaves listeners reading other entries.
     */
    private ArrayList<Prapatra> prapatras;
    /**
     * Used for the `Geocoder`, Picasso loads, permission checks and starting activities. The
     * location branch and `hasPermissions` cast it to `Activity`, so it has to be one whenever
     * those paths run.
     */
    private Context context;
    /**
     * Used only to begin the transactions that show the slideshow fragment under the tag
     * "slideshow".
     */
    private FragmentManager fragmentManager;

    // Resolves the coordinates to an address, shows it and stores it on the item.
    public void updateAddress(final ApplicationTextView textview, final double latitude, final double longitude, int position) {
        // Any failure in the lookup is swallowed without logging, for example an `IOException`
        // from `getFromLocation` when no network is available. In that case the row keeps the text
        // it already shows, and nothing is stored on the item.
        try {
            Geocoder geocoder = new Geocoder(context);
            // A maxResults of 1 asks for at most one match. The call blocks until the lookup
            // answers and runs on the caller's thread. From `onBindViewHolder` that is the thread
            // that lays out the list.
            List<Address> addressList = geocoder.getFromLocation(
                    latitude, longitude, 1);
            // An empty result list becomes null, which skips both the display and the store below.
            Address address = addressList.isEmpty() ? null : addressList.get(0);
            if (address != null) {
                String addressText = "";
                // Joins the address lines, each followed by a newline, so lines "A" and "B" give
                // "A\nB\n". If the address has no lines, the index is -1, the loop does not run,
                // and addressText stays "". In that case the text is not replaced, but "" is still stored
                // on the item.
                for (int index = 0; index <= address.getMaxAddressLineIndex(); index++) {
                    addressText += address.getAddressLine(index) + "\n";
                }
                if (!addressText.isEmpty()) {
                    textview.setText(addressText);
                }
                // Stored on the item without setAddress, whose notifyDataSetChanged must not run
                // while the row is being bound.
                prapatras.get(position).setAddress(addressText);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The list is cast, not copied, so the caller must pass an `ArrayList`, or the cast throws
     * `ClassCastException`. The adapter then shares that list object with the caller. A null list
     * passes the cast and gives zero rows through `getItemCount`.
     */
    public SubmissionAdapter(Context context, List<Prapatra> prapatras, FragmentManager manager) {
        this.context = context;
        this.prapatras = (ArrayList<Prapatra>) prapatras;
        this.fragmentManager = manager;
        // Points the address callback at this adapter.
        callback = this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating from the parent's context gives row layouts the parent's theme.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // These numbers come from `getItemViewType`, and types 2 and 7 both build an
        // `ImageViewHolder`. For example, a "single_choice_image" item gets 7, the image layout,
        // and is bound by the `ImageViewHolder` branch, which treats its answer as one image URL.
        if (viewType == 1) {
            return createTextViewHolder(inflater, parent);
        } else if (viewType == 2) {
            return createImageViewHolder(inflater, parent);
        } else if (viewType == 4) {
            return createFileViewHolder(inflater, parent);
        } else if (viewType == 3) {
            return createRatingViewHolder(inflater, parent);
        } else if (viewType == 5) {
            return createCommentViewHolder(inflater, parent);
        } else if (viewType == 6) {
            return createChoiceViewHolder(inflater, parent);
        } else if (viewType == 7) {
            return createImageViewHolder(inflater, parent);
        } else if (viewType == 8) {
            return createVideoViewHolder(inflater, parent);
        } else if (viewType == 9) {
            return createBarcodeViewHolder(inflater, parent);
        } else if (viewType == 10) {
            return createSignatureViewHolder(inflater, parent);
        }
        // `getItemViewType` returns only values from 1 to 10, each handled above. This throw is
        // reached only if that mapping gains a number without a matching branch here.
        throw new RuntimeException("there is no type that matches the type "
                + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Numbering is 1-based for display: position 0 shows "1. ".
        final int number = position + 1;
        final Prapatra prapatra = prapatras.get(position);

        // Branches on the holder's class, not on the view type. Both types that create an
        // `ImageViewHolder` (2 and 7) are therefore bound by the same branch.
        if (holder instanceof TextViewHolder) {
            final TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.txtQuestionNumber.setText(number + ". ");
            textViewHolder.txtFormTypeName.setText(prapatra.getQuestion());
            // Set on every bind because holders are recycled. The listener on this image, fixed in
            // the constructor, reads the tag to find which item's question image to open. Without
            // the reset, a reused row would open the image of the item it showed before.
            textViewHolder.imgQuestionImage.setTag(position);

            // An empty or null question image URL hides the whole image area. `GONE` also clears
            // an area a recycled row showed for an earlier item. A failed load shows the default
            // product drawable in the same space.
            if (!TextUtils.isEmpty(prapatra.getQuestion_image())) {
                textViewHolder.llQuestionImage.setVisibility(View.VISIBLE);
                Picasso.with(context).load(prapatra.getQuestion_image()).noFade()
                        .fit().centerCrop().error(R.drawable.ic_default_product_image)
                        .placeholder(R.drawable.ic_default_product_image).into(textViewHolder.imgQuestionImage);
            } else
                textViewHolder.llQuestionImage.setVisibility(View.GONE);

            // `TextUtils.isEmpty` is true for null too, so both null and "" show "-".
            if (prapatra.getAnswer() != null && !TextUtils.isEmpty(prapatra.getAnswer())) {
                textViewHolder.txtFormText.setText(prapatra.getAnswer());
            } else {
                textViewHolder.txtFormText.setText("-");
            }


        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            // This tag lets the submitted-image listener show the current item's answer in a
            // one-image slideshow.
            imageViewHolder.imgSubmittedImage.setTag(position);
            imageViewHolder.txtQuestionNumber.setText(number + ". ");
            imageViewHolder.txtFormTypeName.setText(prapatra.getQuestion());
            imageViewHolder.imgQuestionImage.setTag(position);

            if (!TextUtils.isEmpty(prapatra.getQuestion_image())) {
                imageViewHolder.llQuestionImage.setVisibility(View.VISIBLE);
                Picasso.with(context).load(prapatra.getQuestion_image()).noFade()
                        .fit().centerCrop().error(R.drawable.ic_default_product_image)
                        .placeholder(R.drawable.ic_default_product_image).into(imageViewHolder.imgQuestionImage);
            } else
                imageViewHolder.llQuestionImage.setVisibility(View.GONE);

            // Type 2 is chosen only with a non-empty answer. Type 7 ("single_choice_image") is
            // chosen whatever the answer, so this hiding branch is reached by single-choice items
            // without an answer.
            if (prapatra.getAnswer() != null && !TextUtils.isEmpty(prapatra.getAnswer())) {
                imageViewHolder.imgSubmittedImage.setVisibility(View.VISIBLE);
                // The answer is used directly as the image URL, with no fit or crop, unlike the
                // question image.
                Picasso.with(context).load(prapatra.getAnswer())
                        .into(imageViewHolder.imgSubmittedImage);

            } else {
                imageViewHolder.imgSubmittedImage.setVisibility(View.GONE);
            }


        } else if (holder instanceof VideoViewHolder) {
            // `getItemViewType` gives type 8 only when the answer is non-empty, so for rows made
            // from it the "no video" state below does not come up.
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.imgSubmittedImage.setTag(position);
            videoViewHolder.txtQuestionNumber.setText(number + ". ");
            videoViewHolder.txtFormTypeName.setText(prapatra.getQuestion());
            videoViewHolder.imgQuestionImage.setTag(position);

            if (!TextUtils.isEmpty(prapatra.getQuestion_image())) {
                videoViewHolder.llQuestionImage.setVisibility(View.VISIBLE);
                Picasso.with(context).load(prapatra.getQuestion_image()).noFade()
                        .fit().centerCrop().error(R.drawable.ic_default_product_image)
                        .placeholder(R.drawable.ic_default_product_image).into(videoViewHolder.imgQuestionImage);
            } else
                videoViewHolder.llQuestionImage.setVisibility(View.GONE);

            if (prapatra.getAnswer() != null && !TextUtils.isEmpty(prapatra.getAnswer())) {
                videoViewHolder.imgSubmittedImage.setVisibility(View.VISIBLE);
                videoViewHolder.tvVideoEmpty.setVisibility(View.GONE);
                // Shows a file name taken from the URL instead of the video itself. For example, a
                // URL ending in /clip.mp4 shows "clip.mp4". Clicking the thumbnail opens the URL
                // in a video player.
                videoViewHolder.tvVideoName.setText("" + URLUtil.guessFileName(prapatra.getAnswer(), null, null));
            } else {
                videoViewHolder.imgSubmittedImage.setVisibility(View.GONE);
                videoViewHolder.tvVideoEmpty.setVisibility(View.VISIBLE);
            }


        } else if (holder instanceof FileViewHolder) {
            // This holder serves both "file_upload" and "location" items, which share view type 4.
            // The field type decides the icon and how the answer is shown.
            FileViewHolder fileViewHolder = (FileViewHolder) holder;
            fileViewHolder.txtQuestionNumber.setText(number + ". ");
            fileViewHolder.txtFormTypeName.setText(prapatra.getQuestion());
            fileViewHolder.imgQuestionImage.setTag(position);

            if (!TextUtils.isEmpty(prapatra.getQuestion_image())) {
                fileViewHolder.llQuestionImage.setVisibility(View.VISIBLE);
                Picasso.with(context).load(prapatra.getQuestion_image()).noFade()
                        .fit().centerCrop().error(R.drawable.ic_default_product_image)
                        .placeholder(R.drawable.ic_default_product_image).into(fileViewHolder.imgQuestionImage);
            } else
                fileViewHolder.llQuestionImage.setVisibility(View.GONE);

            // The field type is dereferenced without a null check here, as it already is in
            // `getItemViewType`.
            if (prapatra.getField_type().equals("location")) {
                fileViewHolder.imgIcon.setImageResource(R.drawable.ic_location_icon);
                // Only the location permission is checked here, and nothing is asked for. Without
                // it the row shows the raw answer and no address is looked up.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Called only after the permission is granted. It receives this row's position.
                    if (!PermissionUtils.isLocationEnabled())
                        PermissionUtils.enableLocation((Activity) context, position);

                    // An address stored by an earlier lookup is shown first. Otherwise the raw
                    // coordinate text is shown until `updateAddress` replaces it. The lookup below
                    // still runs on every bind, even when an address is stored.
                    if (!TextUtils.isEmpty(prapatra.getAnswer())) {
                        if (prapatra.getAddress() != null && !prapatra.getAddress().isEmpty()) {
                            fileViewHolder.txtFormText.setText(prapatra.getAddress());
                        } else {
                            fileViewHolder.txtFormText.setText(prapatra.getAnswer());
                        }
                        // The answer holds "latitude,longitude".
                        String location = prapatra.getAnswer();
                        // For example, "12.5,77.25" splits into "12.5" and "77.25", which parse to
                        // 12.5 and 77.25 and are looked up. An answer such as "12.5" with no comma
                        // is shown as it is, with no lookup.
                        if (location != null && location.contains(",")) {
                            String coordinates[] = location.split(",");
                            try {
                                // A part that is not a number, as in "12.5,abc", throws
                                // `NumberFormatException`. It is caught below, and the row keeps
                                // the text set above.
                                double lat = Double.parseDouble(coordinates[0]);
                                double lng = Double.parseDouble(coordinates[1]);
                                // updateAddress shows and stores the address; it does not
                                // notify, so no rebind follows.
                                updateAddress(fileViewHolder.txtFormText, lat, lng, position);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                // Catches anything else from parsing or the lookup, such as an
                                // index error when the answer is "12.5,", whose split gives a
                                // single part. The row keeps the text already set.
                                e.printStackTrace();
                            }
                        }

                    } else {
                        // The empty marker here has surrounding spaces, " - ", unlike the "-" used
                        // by the text, barcode and choice rows.
                        fileViewHolder.txtFormText.setText(" - ");
                    }
                } else
                    fileViewHolder.txtFormText.setText(TextUtils.isEmpty(prapatra.getAnswer()) ? " - " : prapatra.getAnswer());

            } else {
                // A non-location item in this holder is a file upload. Its row shows a generic
                // file icon and a name guessed from the URL's last path segment.
                fileViewHolder.imgIcon.setImageResource(R.drawable.ic_file_gray_116dp);
                if (prapatra.getAnswer() != null && !TextUtils.isEmpty(prapatra.getAnswer())) {
                    fileViewHolder.txtFormText.setText("" + URLUtil.guessFileName(prapatra.getAnswer(), null, null));
                } else {
                    fileViewHolder.txtFormText.setText(" - ");
                }
            }

        } else if (holder instanceof RatingViewHolder) {
            // Rating items always get type 3, with or without an answer. The bar is `INVISIBLE`
            // rather than `GONE`, so an unanswered rating keeps the row's height.
            RatingViewHolder ratingViewHolder = (RatingViewHolder) holder;
            ratingViewHolder.txtQuestionNumber.setText(number + ". ");
            ratingViewHolder.txtFormTypeName.setText(prapatra.getQuestion());
            ratingViewHolder.imgQuestionImage.setTag(position);
            if (!TextUtils.isEmpty(prapatra.getQuestion_image())) {
                ratingViewHolder.llQuestionImage.setVisibility(View.VISIBLE);
                Picasso.with(context).load(prapatra.getQuestion_image()).noFade()
                        .fit().centerCrop().error(R.drawable.ic_default_product_image)
                        .placeholder(R.drawable.ic_default_product_image).into(ratingViewHolder.imgQuestionImage);
            } else
                ratingViewHolder.llQuestionImage.setVisibility(View.GONE);
            if (prapatra.getAnswer() != null && !TextUtils.isEmpty(prapatra.getAnswer())) {
                ratingViewHolder.rbRatingBar.setVisibility(View.VISIBLE);
                // The number of stars follows the item's maximum step, and a step size of 1 allows
                // only whole stars.
                ratingViewHolder.rbRatingBar.setNumStars(prapatra.getRating_max_step());
                ratingViewHolder.rbRatingBar.setStepSize(1.0f);
                // The trimmed answer is parsed as a float and truncated toward zero. For example,
                // " 3.7 " gives 3 stars.
                ratingViewHolder.rbRatingBar.setRating((int) Float.parseFloat(prapatra.getAnswer().trim()));
            } else ratingViewHolder.rbRatingBar.setVisibility(View.INVISIBLE);
        } else if (holder instanceof ChoiceViewHolder) {
            // Choice items with images are type 6 ("multiple_choice_image"). Single-choice image
            // items use the image row instead.
            final ChoiceViewHolder choiceViewHolder = (ChoiceViewHolder) holder;
            choiceViewHolder.txtQuestionNumber.setText(number + ". ");
            choiceViewHolder.txtFormTypeName.setText(prapatra.getQuestion());
            choiceViewHolder.imgQuestionImage.setTag(position);
            if (!TextUtils.isEmpty(prapatra.getQuestion_image())) {
                choiceViewHolder.llQuestionImage.setVisibility(View.VISIBLE);
                Picasso.with(context).load(prapatra.getQuestion_image()).noFade()
                        .fit().centerCrop().error(R.drawable.ic_default_product_image)
                        .placeholder(R.drawable.ic_default_product_image).into(choiceViewHolder.imgQuestionImage);
            } else
                choiceViewHolder.llQuestionImage.setVisibility(View.GONE);

            // The answer holds the chosen image URLs, separated by commas.
            String answer = prapatra.getAnswer();
            // The images of an earlier bind of this holder go first; an answer that is no image
            // list shows as text ("-" when empty).
            choiceViewHolder.llChoiceImage.removeAllViews();
            choiceViewHolder.txtFormText.setText(TextUtils.isEmpty(answer) ? "-" : answer);
            choiceViewHolder.txtFormText.setVisibility(View.VISIBLE);
            choiceViewHolder.llChoiceImageContainer.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(answer)) {
                // several URLs, or the one URL of a single choice
                if (answer.contains(",") || URLUtil.isNetworkUrl(answer)) {
                    // For example, "u1,u2" gives two choices. A single network URL with no comma
                    // gives a one-element list. `split` drops trailing empty parts, so "u1,u2,"
                    // still gives two.
                    final List<String> choices = new ArrayList<String>(Arrays.asList(answer.split(",")));
                    // An answer of just "," contains a comma but splits into an empty array. It
                    // falls to the else branch and shows as text.
                    if (choices.size() > 0) {
                        choiceViewHolder.txtFormText.setVisibility(View.GONE);
                        choiceViewHolder.llChoiceImageContainer.setVisibility(View.VISIBLE);
                        for (int index = 0; index < choices.size(); index++) {
                            // Each choice gets its own inflated item. It is inflated without a
                            // parent, so the inflater does not apply the root's layout attributes
                            // before `addView` gives it the container's defaults.
                            LinearLayout container = (LinearLayout) View.inflate(context, R.layout.horizontal_recycler_item, null);
                            ImageView imgGalleryImage = (ImageView) container.findViewById(R.id.imgGalleryImage);
                            // Both callbacks are empty, so a failed or slow load changes nothing
                            // else in the row.
                            Picasso.with(context).load(choices.get(index)).into(imgGalleryImage, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                }
                            });
                            // Here the tag is the image's index within this item's choices, not
                            // the adapter position. The click opens the slideshow at that image.
                            imgGalleryImage.setTag(index);
                            imgGalleryImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (v.getTag() != null) {
                                        int image_position = (int) v.getTag();

                                        Bundle args = new Bundle();
                                        // The list passed is the `ArrayList` made above, which is
                                        // `Serializable`. The whole list goes to the slideshow so
                                        // it can page through every chosen image.
                                        args.putSerializable("imageUrlList", (Serializable) choices);
                                        args.putInt("position", image_position);
                                        FragmentTransaction ft = fragmentManager.beginTransaction();
                                        com.vellaza.baselib.ui.SlideshowFragment fragment = SlideshowFragment.newInstance(context);
                                        fragment.setArguments(args);
                                        fragment.show(ft, "slideshow");
                                    }
                                }
                            });
                            choiceViewHolder.llChoiceImage.addView(container);
                        }
                    } else {
                        // Repeats the default state set before the branch: with no URLs, the
                        // answer stays as text.
                        choiceViewHolder.txtFormText.setVisibility(View.VISIBLE);
                        choiceViewHolder.llChoiceImageContainer.setVisibility(View.GONE);

                    }
                }

            }

        } else if (holder instanceof BarcodeViewHolder) {
            // Type 9 is chosen only when the answer is non-empty. A barcode item without an answer
            // becomes a text row instead, which shows "-".
            BarcodeViewHolder barcodeViewHolder = (BarcodeViewHolder) holder;
            barcodeViewHolder.txtQuestionNumber.setText(number + ". ");
            barcodeViewHolder.txtFormTypeName.setText(prapatra.getQuestion());
            barcodeViewHolder.imgQuestionImage.setTag(position);

            if (!TextUtils.isEmpty(prapatra.getQuestion_image())) {
                barcodeViewHolder.llQuestionImage.setVisibility(View.VISIBLE);
                Picasso.with(context).load(prapatra.getQuestion_image()).noFade()
                        .fit().centerCrop().error(R.drawable.ic_default_product_image)
                        .placeholder(R.drawable.ic_default_product_image).into(barcodeViewHolder.imgQuestionImage);
            } else
                barcodeViewHolder.llQuestionImage.setVisibility(View.GONE);

            if (prapatra.getAnswer() != null && !TextUtils.isEmpty(prapatra.getAnswer())) {
                barcodeViewHolder.txtFormText.setText(prapatra.getAnswer());
            } else {
                barcodeViewHolder.txtFormText.setText("-");
            }
        } else if (holder instanceof SignatureViewHolder) {
            // Type 10 is chosen only with a non-empty answer. A signature item without one becomes
            // a text row, so the "no answer" state below is reached only if the mapping changes.
            SignatureViewHolder signatureViewHolder = (SignatureViewHolder) holder;
            signatureViewHolder.imgSubmittedImage.setTag(position);
            signatureViewHolder.txtQuestionNumber.setText(number + ". ");
            signatureViewHolder.txtFormTypeName.setText(prapatra.getQuestion());
            signatureViewHolder.imgQuestionImage.setTag(position);
            if (!TextUtils.isEmpty(prapatra.getQuestion_image())) {
                signatureViewHolder.llQuestionImage.setVisibility(View.VISIBLE);
                Picasso.with(context).load(prapatra.getQuestion_image()).noFade()
                        .fit().centerCrop().error(R.drawable.ic_default_product_image)
                        .placeholder(R.drawable.ic_default_product_image).into(signatureViewHolder.imgQuestionImage);
            } else
                signatureViewHolder.llQuestionImage.setVisibility(View.GONE);

            // The image, the icon and the "no answer" text are switched together on each bind.
            // Otherwise a recycled holder could keep the other state from an earlier item.
            if (prapatra.getAnswer() != null && !TextUtils.isEmpty(prapatra.getAnswer())) {
                signatureViewHolder.imgSubmittedImage.setVisibility(View.VISIBLE);
                signatureViewHolder.signatureIcon.setVisibility(View.VISIBLE);
                signatureViewHolder.tvNoAnswer.setVisibility(View.GONE);
                Picasso.with(context).load(prapatra.getAnswer())
                        .into(signatureViewHolder.imgSubmittedImage);
            } else {
                signatureViewHolder.tvNoAnswer.setVisibility(View.VISIBLE);
                signatureViewHolder.signatureIcon.setVisibility(View.GONE);
                signatureViewHolder.imgSubmittedImage.setVisibility(View.GONE);
            }
        } else if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).txtQuestion.setText(prapatra.getQuestion());
        }
    }

    /**
     * Each create method inflates its layout against the parent with attachToRoot false. The
     * parent's layout params then apply, and `RecyclerView` attaches the view itself.
     */
    private RecyclerView.ViewHolder createTextViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new TextViewHolder(inflater.inflate(R.layout.submission_item_text_layout, parent, false));
    }

    private RecyclerView.ViewHolder createImageViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ImageViewHolder(inflater.inflate(R.layout.submission_item_image_layout, parent, false));
    }

    private RecyclerView.ViewHolder createVideoViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new VideoViewHolder(inflater.inflate(R.layout.submission_item_video_layout, parent, false));
    }

    private RecyclerView.ViewHolder createFileViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new FileViewHolder(inflater.inflate(R.layout.submission_item_file_layout, parent, false));
    }

    private RecyclerView.ViewHolder createRatingViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new RatingViewHolder(inflater.inflate(R.layout.submission_item_rating_layout, parent, false));
    }

    private RecyclerView.ViewHolder createCommentViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new CommentViewHolder(inflater.inflate(R.layout.submission_detail_comment_item, parent, false));
    }

    private RecyclerView.ViewHolder createChoiceViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ChoiceViewHolder(inflater.inflate(R.layout.submission_detail_choice_item_with_image, parent, false));
    }

    private RecyclerView.ViewHolder createBarcodeViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new BarcodeViewHolder(inflater.inflate(R.layout.submission_item_barcode_layout, parent, false));
    }

    private RecyclerView.ViewHolder createSignatureViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new SignatureViewHolder(inflater.inflate(R.layout.submission_item_signature_layout, parent, false));
    }

    /**
     * Saves the resolved address on the item so later binds can show it without waiting for the
     * lookup. A null address leaves the item untouched, yet every row is still refreshed.
     */
    @Override
    public void setAddress(String address, int position) {

        Prapatra prapatra = prapatras.get(position);
        if (address != null) {
            prapatra.setAddress(address);
            // Puts back the same object it just changed, so the list keeps its size and order.
            prapatras.set(position, prapatra);
        }
        // Rebinds every row, not only this position. Any location row that rebinds runs its lookup
        // again. `updateAddress` stores its result without notifying, so no further refresh
        // follows from that.
        notifyDataSetChanged();

    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order, and the first match wins. "image_upload" with an empty answer
        // matches no rule and becomes type 1, a text row showing "-". "location" shares type 4
        // with "file_upload", and any unknown type also gives 1.
        String strAnswer = prapatras.get(position).getAnswer();
        String type = prapatras.get(position).getField_type();
        if ((type.equals("image_upload") || type.equals("image_capture")) && strAnswer != null
                && !strAnswer.isEmpty())
            return 2;
        else if (type.equals("file_upload") || type.equals("location")) {
            return 4;
        } else if (type.equals("rating")) {
            return 3;
        } else if (type.equals("comment")) {
            return 5;
        } else if (type.equals("multiple_choice_image")) {
            return 6;
        } else if (type.equals("single_choice_image")) {
            return 7;
        } else if ((type.equals("video_upload") || type.equals("video_capture")) && strAnswer != null
                && !strAnswer.isEmpty()) {
            return 8;
        } else if (type.equals("barcode_scanner") && strAnswer != null
                && !strAnswer.isEmpty()) {
            return 9;
        } else if (type.equals("canvas_signature") && strAnswer != null
                && !strAnswer.isEmpty()) {
            return 10;
        } else
            return 1;
    }

    @Override
    public int getItemCount() {
        // A null list, which the constructor accepts, shows zero rows.
        return prapatras != null ? prapatras.size() : 0;
    }

    @Override
    public void onReset() {

    }

    /**
     * Builds a one-URL list from the item's question image and opens it at index 0. Every holder's
     * question-image listener calls this with the position from its tag.
     */
    public void showQuestionImage(int position) {
        Prapatra prapatra = prapatras.get(position);
        ArrayList<String> slideShows = new ArrayList<>();
        slideShows.add(prapatra.getQuestion_image());
        Bundle args = new Bundle();
        args.putSerializable("imageUrlList", slideShows);
        args.putInt("position", 0);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        com.vellaza.baselib.ui.SlideshowFragment fragment = SlideshowFragment.newInstance(context);
        fragment.setArguments(args);
        fragment.show(ft, "slideshow");
    }

    /**
     * Holders look up their views once, and the listeners set here read the tag at click time. So
     * one listener serves whichever item the holder is bound to at that moment.
     */
    private class TextViewHolder extends RecyclerView.ViewHolder {
        ApplicationTextView txtFormTypeName;
        ApplicationTextView txtQuestionNumber;
        ApplicationTextView txtFormText;
        LinearLayout llQuestionImage;
        ImageView imgQuestionImage;

        public TextViewHolder(View itemView) {
            super(itemView);
            txtFormTypeName = itemView.findViewById(R.id.txtFormTypeName);
            txtQuestionNumber = itemView.findViewById(R.id.txtQuestionNumber);
            txtFormText = itemView.findViewById(R.id.txtFormText);
            llQuestionImage = itemView.findViewById(R.id.llQuestionImage);
            imgQuestionImage = itemView.findViewById(R.id.imgQuestionImage);

            imgQuestionImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The tag is null until the first bind sets it, so a click before then does
                    // nothing.
                    if (v.getTag() != null) {
                        int position = (int) v.getTag();
                        showQuestionImage(position);
                    }
                }
            });

        }
    }

    /**
     * Used for view types 2 and 7. Both the submitted image and the question image open a
     * one-image slideshow.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ApplicationTextView txtFormTypeName, txtQuestionNumber;
        ImageView imgSubmittedImage;
        LinearLayout llQuestionImage;
        ImageView imgQuestionImage;

        public ImageViewHolder(View itemView) {
            super(itemView);
            txtQuestionNumber = itemView.findViewById(R.id.txtQuestionNumber);
            txtFormTypeName = itemView.findViewById(R.id.txtFormTypeName);
            imgSubmittedImage = itemView.findViewById(R.id.imgSubmittedImage);

            imgSubmittedImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the answer at click time from the position in the tag, so the
                    // slideshow shows what the item holds now, not what it held when bound.
                    if (v.getTag() != null) {
                        int position = (int) v.getTag();
                        ArrayList<String> slideShows = new ArrayList<>();
                        slideShows.add(prapatras.get(position).getAnswer());
                        Bundle args = new Bundle();
                        args.putSerializable("imageUrlList", slideShows);
                        args.putInt("position", 0);
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        com.vellaza.baselib.ui.SlideshowFragment fragment = SlideshowFragment.newInstance(context);
                        fragment.setArguments(args);
                        fragment.show(ft, "slideshow");
                    }
                }
            });
            llQuestionImage = itemView.findViewById(R.id.llQuestionImage);
            imgQuestionImage = itemView.findViewById(R.id.imgQuestionImage);
            imgQuestionImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (view.getTag() != null) {
                        int position = (int) view.getTag();
                        showQuestionImage(position);
                    }
                }
            });

        }
    }

    /**
     * Holder for view type 5 (a comment field): its text only.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        ApplicationTextView txtQuestion;
        LinearLayout llComments;

        public CommentViewHolder(View itemView) {
            super(itemView);
            txtQuestion = itemView.findViewById(R.id.formbuilderlib_submission_detail_question_text);
            llComments = itemView.findViewById(R.id.llComments);
        }
    }

    /**
     * Shows a tappable thumbnail and a file name for a submitted video. An empty-state text is
     * used when there is no answer.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ApplicationTextView txtFormTypeName, txtQuestionNumber, tvVideoEmpty, tvVideoName;
        ImageView imgSubmittedImage;
        LinearLayout llQuestionImage;
        ImageView imgQuestionImage;

        public VideoViewHolder(View itemView) {
            super(itemView);
            txtQuestionNumber = (ApplicationTextView) itemView.findViewById(R.id.txtQuestionNumber);
            txtFormTypeName = (ApplicationTextView) itemView.findViewById(R.id.txtFormTypeName);
            tvVideoEmpty = (ApplicationTextView) itemView.findViewById(R.id.tvVideoEmpty);
            imgSubmittedImage = (ImageView) itemView.findViewById(R.id.imgSubmittedImage);
            tvVideoName = (ApplicationTextView) itemView.findViewById(R.id.tvVideoName);
            imgSubmittedImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int position = (int) v.getTag();
                    String videoUrl = prapatras.get(position).getAnswer();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(videoUrl), "video/*");
                    // Uses the adapter's context, which is the one the constructor received, not
                    // the context of the clicked view.
                    SubmissionAdapter.this.context.startActivity(intent);
                }
            });
            llQuestionImage = (LinearLayout) itemView.findViewById(R.id.llQuestionImage);
            imgQuestionImage = (ImageView) itemView.findViewById(R.id.imgQuestionImage);
            imgQuestionImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (view.getTag() != null) {
                        int position = (int) view.getTag();
                        showQuestionImage(position);
                    }
                }
            });

        }
    }

    /**
     * The tapped signature image opens a one-image slideshow, the same way the submitted image of
     * `ImageViewHolder` does.
     */
    public class SignatureViewHolder extends RecyclerView.ViewHolder {
        ApplicationTextView txtFormTypeName, txtQuestionNumber, tvNoAnswer;
        ImageView imgSubmittedImage;
        ImageView imgQuestionImage;
        LinearLayout llQuestionImage;
        ImageView signatureIcon;

        public SignatureViewHolder(View itemView) {
            super(itemView);
            txtQuestionNumber = (ApplicationTextView) itemView.findViewById(R.id.txtQuestionNumber);
            txtFormTypeName = (ApplicationTextView) itemView.findViewById(R.id.txtFormTypeName);
            tvNoAnswer = (ApplicationTextView) itemView.findViewById(R.id.tvNoAnswer);
            imgSubmittedImage = (ImageView) itemView.findViewById(R.id.imgSubmittedImage);
            signatureIcon = (ImageView) itemView.findViewById(R.id.ivSignatureIcon);
            imgSubmittedImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (view.getTag() != null) {
                        int position = (int) view.getTag();
                        ArrayList<String> slideShows = new ArrayList<>();
                        slideShows.add(prapatras.get(position).getAnswer());
                        Bundle args = new Bundle();
                        args.putSerializable("imageUrlList", slideShows);
                        args.putInt("position", 0);
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        com.vellaza.baselib.ui.SlideshowFragment fragment = SlideshowFragment.newInstance(context);
                        fragment.setArguments(args);
                        fragment.show(ft, "slideshow");
                    }
                }
            });
            llQuestionImage = (LinearLayout) itemView.findViewById(R.id.llQuestionImage);
            imgQuestionImage = (ImageView) itemView.findViewById(R.id.imgQuestionImage);
            imgQuestionImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (view.getTag() != null) {
                        int position = (int) view.getTag();
                        showQuestionImage(position);
                    }
                }
            });

        }
    }

    /**
     * These field initializers call `itemView`, which works because Java runs instance
     * initializers after `super(itemView)` returns and `itemView` is already set.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        ApplicationTextView txtQuestionNumber = (ApplicationTextView) itemView.findViewById(R.id.txtQuestionNumber);
        ApplicationTextView txtFormTypeName = (ApplicationTextView) itemView.findViewById(R.id.txtFormTypeName);
        ApplicationTextView txtFormText = (ApplicationTextView) itemView.findViewById(R.id.txtFormText);
        ImageView imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
        LinearLayout llQuestionImage;
        ImageView imgQuestionImage;

        public FileViewHolder(View itemView) {
            super(itemView);

            llQuestionImage = (LinearLayout) itemView.findViewById(R.id.llQuestionImage);
            imgQuestionImage = (ImageView) itemView.findViewById(R.id.imgQuestionImage);
            imgQuestionImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (view.getTag() != null) {
                        int position = (int) view.getTag();
                        showQuestionImage(position);
                    }
                }
            });

        }
    }

    /**
     * Field initializers here also use `itemView` after the super constructor has set it. Barcode
     * answers are shown as plain text in `txtFormText`.
     */
    public class BarcodeViewHolder extends RecyclerView.ViewHolder {
        ApplicationTextView txtQuestionNumber = (ApplicationTextView) itemView.findViewById(R.id.txtQuestionNumber);
        ApplicationTextView txtFormTypeName = (ApplicationTextView) itemView.findViewById(R.id.txtFormTypeName);
        ApplicationTextView txtFormText = (ApplicationTextView) itemView.findViewById(R.id.txtFormText);
        ImageView imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
        LinearLayout llQuestionImage;
        ImageView imgQuestionImage;

        public BarcodeViewHolder(View itemView) {
            super(itemView);

            llQuestionImage = (LinearLayout) itemView.findViewById(R.id.llQuestionImage);
            imgQuestionImage = (ImageView) itemView.findViewById(R.id.imgQuestionImage);
            imgQuestionImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (view.getTag() != null) {
                        int position = (int) view.getTag();
                        showQuestionImage(position);
                    }
                }
            });

        }
    }

    /**
     * The rating bar's star count and value are set on each bind from the item. The holder only
     * looks up the views.
     */
    public class RatingViewHolder extends RecyclerView.ViewHolder {
        ApplicationTextView txtQuestionNumber;
        ApplicationTextView txtFormTypeName;
        AppCompatRatingBar rbRatingBar;
        LinearLayout llQuestionImage;
        ImageView imgQuestionImage;

        public RatingViewHolder(View itemView) {
            super(itemView);
            txtQuestionNumber = itemView.findViewById(R.id.txtQuestionNumber);
            txtFormTypeName = itemView.findViewById(R.id.txtFormTypeName);
            rbRatingBar = itemView.findViewById(R.id.rbRatingBar);
            llQuestionImage = itemView.findViewById(R.id.llQuestionImage);
            imgQuestionImage = itemView.findViewById(R.id.imgQuestionImage);
            imgQuestionImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (view.getTag() != null) {
                        int position = (int) view.getTag();
                        showQuestionImage(position);
                    }
                }
            });

        }
    }

    /**
     * `llChoiceImage` receives one inflated item per chosen image on each bind.
     * `llChoiceImageContainer` is shown or hidden as a whole, depending on whether the answer is
     * shown as images or as text.
     */
    public class ChoiceViewHolder extends RecyclerView.ViewHolder {
        ApplicationTextView txtFormTypeName;
        ApplicationTextView txtQuestionNumber;
        ApplicationTextView txtFormText;
        LinearLayout llChoiceImageContainer;
        LinearLayout llChoiceImage;
        HorizontalScrollView hsChoiceImage;
        LinearLayout llQuestionImage;
        ImageView imgQuestionImage;

        public ChoiceViewHolder(View itemView) {
            super(itemView);

            txtFormTypeName = (ApplicationTextView) itemView.findViewById(R.id.txtFormTypeName);
            txtQuestionNumber = (ApplicationTextView) itemView.findViewById(R.id.txtQuestionNumber);
            txtFormText = (ApplicationTextView) itemView.findViewById(R.id.txtFormText);
            llChoiceImageContainer = (LinearLayout) itemView.findViewById(R.id.llChoiceImageContainer);
            llChoiceImage = (LinearLayout) itemView.findViewById(R.id.llChoiceImage);
            hsChoiceImage = (HorizontalScrollView) itemView.findViewById(R.id.hsChoiceImage);
            llQuestionImage = (LinearLayout) itemView.findViewById(R.id.llQuestionImage);
            imgQuestionImage = (ImageView) itemView.findViewById(R.id.imgQuestionImage);
            imgQuestionImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (view.getTag() != null) {
                        int position = (int) view.getTag();
                        showQuestionImage(position);

                    }
                }
            });

        }
    }

    // Requests every missing permission; returns true only when all are already granted.
    public boolean hasPermissions(Context context) {
        // Checks five permissions and collects every one not yet granted. For example, if only the
        // camera is missing, the request holds just `CAMERA`.
        int fineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        int writeStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int camera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        List<String> permission = new ArrayList<>();
        if (fineLocation != PackageManager.PERMISSION_GRANTED) {
            permission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (coarseLocation != PackageManager.PERMISSION_GRANTED) {
            permission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (writeStorage != PackageManager.PERMISSION_GRANTED) {
            permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (readStorage != PackageManager.PERMISSION_GRANTED) {
            permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (camera != PackageManager.PERMISSION_GRANTED) {
            permission.add(Manifest.permission.CAMERA);
        }
        if (!permission.isEmpty()) {
            // The request is asynchronous, with request code 1, and the result arrives in the
            // activity's `onRequestPermissionsResult`. This call therefore returns false even if
            // the user then grants everything, and the caller has to check again after that
            // result.
            ActivityCompat.requestPermissions((Activity) context, permission.toArray(new String[permission.size()]), 1);
            return false;
        }
        return true;
    }
}
