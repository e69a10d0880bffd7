/*
 * Shows one category's products as order-summary rows, each with an image, quantity, chosen colour
 * and size, price and discount. Each row reads two lists at the same index: products and
 * orderItems. A product with a size or colour takes its quantity from the order item, and any
 * shown price comes from the order item. Taps on the row, image or count open the product detail
 * in CategoriesSummaryActivity, and the delete icon asks that activity to remove the item. The
 * adapter therefore works only when its context is that activity.
 */
package com.vellaza.businesscenterlib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.category_list_model.Product;
import com.vellaza.baselib.model.category_list_model.ProductCategory;
import com.vellaza.baselib.model.post_order_data_model.ProductOrderItem;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.baselib.util.DrawableUtils;
import com.vellaza.baselib.util.LogUtil;
import com.vellaza.businesscenterlib.R;
import com.vellaza.businesscenterlib.activity.CategoriesSummaryActivity;
import com.vellaza.language.widget.ApplicationTextView;
import com.squareup.picasso.Picasso;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = LogUtil.makeLogTag(ProductAdapter.class);
    DecimalFormat priceFormat;
    private Context context;
    private ArrayList<Product> products;
    private ArrayList<ProductOrderItem> orderItems;
    private ProductCategory category;
    /**
     * Passed unchanged to showProductDetail and removeProduct.
     */
    int selectedPosition;

    public ProductAdapter(Context context, ProductCategory category, List<Product> productList, ArrayList<ProductOrderItem> orderItems, int selectedPosition) {
        // The caller must pass an ArrayList, or this cast throws ClassCastException.
        this.products = (ArrayList<Product>) productList;
        this.selectedPosition = selectedPosition;
        this.context = context;
        // Binding and the click handlers read orderItems at the same position as products, so it
        // needs at least as many entries, in the same order.
        this.orderItems = orderItems;
        this.category = category;

        priceFormat = new DecimalFormat("#.##");
        priceFormat.setRoundingMode(RoundingMode.CEILING);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createViewHolder(LayoutInflater.from(parent.getContext()), parent);

    }

    private RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view =inflater.inflate(R.layout.child_summary_item, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Always true, since onCreateViewHolder builds only ProductViewHolder; the check guards
        // the cast.
        if(holder instanceof ProductViewHolder){
            ProductViewHolder viewHolder = (ProductViewHolder) holder;
            final Product product = products.get(position);

            viewHolder.productNameText.setText(product.getName());
            // A recycled row starts from the layout's state; the branches below hide what this
            // product lacks.
            viewHolder.selectedColorView.setVisibility(View.VISIBLE);
            viewHolder.selectedSizeText.setVisibility(View.VISIBLE);
            viewHolder.discountPercentText.setVisibility(View.VISIBLE);
            viewHolder.discountPriceLayout.setVisibility(View.GONE);
            int count;
            if(product.getHasSize()|| product.getHasColor()){
                // Products with a size or colour variant keep their quantity on the matching order
                // item; plain products carry their own count.
                count = orderItems.get(position).getQuantity();
            }else {
               count = product.getProduct_count();
            }

            // Only the first document's URL is loaded, with the default image shown while loading
            // and on error.
            if(product.getDocumentList()!= null && product.getDocumentList().size()> 0){
                Picasso
                        .with(context)
                        .load(product.getDocumentList().get(0).getDirectUploadUrl())
                        .placeholder(R.drawable.ic_default_product_image)
                        .error(R.drawable.ic_default_product_image)
                        .into(viewHolder.productImage);
            } else {
                // Cancelling first stops a pending load from an earlier bind of this recycled view
                // from overwriting the default image.
                Picasso.with(context).cancelRequest(viewHolder.productImage);
                viewHolder.productImage.setImageResource(R.drawable.ic_default_product_image);
            }

            if(product.getHasColor()){
                // The circle uses the order item's chosen colour. Color.parseColor throws on a
                // string it cannot parse.
                StateListDrawable backgroundDrawable = DrawableUtils.createCircleDrawable(Color.parseColor(orderItems.get(position).getColor()), Color.DKGRAY);
                viewHolder.selectedColorView.setBackground(backgroundDrawable);
            }else {
                viewHolder.selectedColorView.setVisibility(View.GONE);
            }

            // There are three price cases. A sized product shows its size and the order-item
            // price. An unsized product with exactly one price entry shows the price without a
            // size. Anything else hides size, price and discount.
            if(product.getHasSize()) {
                viewHolder.selectedSizeText.setText(orderItems.get(position).getSize());
                if(orderItems.get(position).getSellingPrice() != null){
                    viewHolder.priceLayout.setVisibility(View.VISIBLE);
                    float productPrice = orderItems.get(position).getSellingPrice();
                    // The total is unit price times count, turned into a string before formatting;
                    // for example, 12.5 with count 3 gives "37.5".
                    viewHolder.productPriceText.setText(AnalyticsUtils.formatPrice(""+(productPrice*count)));
                    // The discount row needs the product flagged as discounted and a positive cost
                    // price. Otherwise only the percent text is hidden, and discountPriceLayout
                    // stays hidden from the reset at the top.
                    if(product.getHasDiscount() &&orderItems.get(position).getCostPrice() != null && orderItems.get(position).getCostPrice() > 0){
                        viewHolder.discountPriceLayout.setVisibility(View.VISIBLE);
                        float discountPrice = orderItems.get(position).getCostPrice();
                        viewHolder.discountPriceText.setText(AnalyticsUtils.formatPrice(""+(discountPrice*count)));
                        // getDiscountPercent takes the cost price first and the selling price
                        // second.
                        viewHolder.discountPercentText.setText(AnalyticsUtils.getDiscountPercent(discountPrice,productPrice));
                    } else {
                        viewHolder.discountPercentText.setVisibility(View.GONE);
                    }
                } else {
                    // With no selling price on the order item, both the price and the percent are
                    // hidden.
                    viewHolder.priceLayout.setVisibility(View.GONE);
                    viewHolder.discountPercentText.setVisibility(View.GONE);
                }
            }else if(product.getPriceMapList() != null  && product.getPriceMapList().size() == 1){
                viewHolder.selectedSizeText.setVisibility(View.GONE);
                if(orderItems.get(position).getSellingPrice() != null){
                    viewHolder.priceLayout.setVisibility(View.VISIBLE);
                    float productPrice = orderItems.get(position).getSellingPrice();
                    viewHolder.productPriceText.setText(AnalyticsUtils.formatPrice(""+(productPrice*count)));
                    if(product.getHasDiscount() && orderItems.get(position).getCostPrice() != null && orderItems.get(position).getCostPrice() > 0){
                        viewHolder.discountPriceLayout.setVisibility(View.VISIBLE);
                        float discountPrice = orderItems.get(position).getCostPrice();
                        viewHolder.discountPriceText.setText(AnalyticsUtils.formatPrice(""+(discountPrice*count)));
                        viewHolder.discountPercentText.setText(AnalyticsUtils.getDiscountPercent(discountPrice,productPrice));
                    } else {
                        viewHolder.discountPercentText.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.priceLayout.setVisibility(View.GONE);
                    viewHolder.discountPercentText.setVisibility(View.GONE);
                }

            }else {
                viewHolder.selectedSizeText.setVisibility(View.GONE);
                viewHolder.priceLayout.setVisibility(View.GONE);
                viewHolder.discountPercentText.setVisibility(View.GONE);
            }
            // Set after all branches, so every row shows its quantity even when its price is
            // hidden.
            viewHolder.quantityText.setText(""+count);

            // The listener uses the position captured at bind time. Casting context to
            // CategoriesSummaryActivity throws ClassCastException on tap if the adapter is used
            // with any other context.
            viewHolder.productContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CategoriesSummaryActivity)context).showProductDetail(category, product, orderItems.get(position).getSizeId(), orderItems.get(position).getColorId(), selectedPosition, position, false, true);
                }
            });

            // Image and count taps reuse the row handler through performClick, so all three open
            // the same detail.
            viewHolder.productImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.productContainer.performClick();
                }
            });

            viewHolder.countLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.productContainer.performClick();
                }
            });

            // Removal is left to the activity, which gets the order item's key, the product list
            // and both positions. The adapter makes no change itself, so any list update or
            // refresh is up to the activity.
            viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CategoriesSummaryActivity)context).removeProduct(context,orderItems.get(position).getKey(),products, position, selectedPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null product list gives an empty list instead of throwing.
        return products != null ? products.size() : 0;
    }

   /**
    * Every row has the same type, so one holder layout serves every position.
    */
   @Override
   public int getItemViewType(int position) {
       return 1;
   }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        ApplicationTextView productNameText;
        ApplicationTextView productPriceText;
        LinearLayout countLayout;
        LinearLayout priceLayout;

        RelativeLayout headerLayout;
        ImageView deleteImage;
        ImageView productImage;
        FrameLayout countContainer;
        ApplicationTextView quantityText;
        View selectedColorView;
        ApplicationTextView selectedSizeText;
        LinearLayout sizeContainer;
        LinearLayout discountPriceLayout;
        ApplicationTextView discountPriceText;
        ApplicationTextView discountPercentText;
        LinearLayout productContainer;


        public ProductViewHolder(View itemView) {
            super(itemView);
            productNameText = itemView.findViewById(R.id.txtProductName);
            productPriceText= itemView.findViewById(R.id.txtProductPrice);
            countLayout = itemView.findViewById(R.id.llCount);
            priceLayout = itemView.findViewById(R.id.llPriceLayout);
            headerLayout=itemView.findViewById(R.id.llHeaderItemLayout);
            deleteImage= itemView.findViewById(R.id.imgDelete);
            productImage = itemView.findViewById(R.id.imgChildSummaryimage);
            countContainer = itemView.findViewById(R.id.flCountContainer);
            quantityText = itemView.findViewById(R.id.tvProductQuantity);
            selectedColorView = itemView.findViewById(R.id.viewSelectedColor);
            selectedSizeText = itemView.findViewById(R.id.tvSelectedSize);
            sizeContainer = itemView.findViewById(R.id.llSizeContainer);
            discountPriceLayout = itemView.findViewById(R.id.llDiscountPriceLayout);
            discountPriceText = itemView.findViewById(R.id.txtDiscountPrice);
            discountPercentText = itemView.findViewById(R.id.txtDiscountPercent);
            productContainer = itemView.findViewById(R.id.llProductContainer);

            // These backgrounds do not depend on the product, so they are built once per holder
            // rather than on each bind.
            StateListDrawable selectorDrawable = DrawableUtils.createBorderedSelector(itemView.getContext().getResources().getColor(R.color.user_color_f9),
                    itemView.getContext().getResources().getColor(R.color.transparent_black_color));
            sizeContainer.setBackground(selectorDrawable);

            StateListDrawable countDrawable = DrawableUtils.createCircleDrawable(itemView.getContext().getResources().getColor(R.color.primary_color_one));
            countContainer.setBackground(countDrawable);
        }
    }
}
