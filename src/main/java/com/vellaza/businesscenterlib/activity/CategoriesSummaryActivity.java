package com.vellaza.businesscenterlib.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.model.category_list_model.Product;
import com.vellaza.baselib.model.category_list_model.ProductCategory;
import com.vellaza.baselib.model.post_order_data_model.ProductOrderItem;
import com.vellaza.businesscenterlib.R;
import com.vellaza.businesscenterlib.adapter.ProductAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The order summary of one product category: its chosen products through ProductAdapter, each
 * showing its detail on a tap and leaving the order through its delete icon. Started with Gson
 * JSON extras "CATEGORY", "PRODUCTS" and "ORDER_ITEMS" (order line i belongs to product i) and
 * the category's position "SELECTED_POSITION".
 */
public class CategoriesSummaryActivity extends BaseActivity {

    private ArrayList<Product> products;
    private ArrayList<ProductOrderItem> orderItems;
    private ProductAdapter productAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gson gson = new Gson();
        // Each extra is Gson JSON. ORDER_ITEMS must hold one line per product in PRODUCTS, in the
        // same order, because both lists are read at the same position.
        ProductCategory category = gson.fromJson(getIntent().getStringExtra("CATEGORY"), ProductCategory.class);
        products = gson.fromJson(getIntent().getStringExtra("PRODUCTS"), new TypeToken<ArrayList<Product>>() {
        }.getType());
        orderItems = gson.fromJson(getIntent().getStringExtra("ORDER_ITEMS"), new TypeToken<ArrayList<ProductOrderItem>>() {
        }.getType());
        setTitle(R.string.summary);
        RecyclerView productRecycler = findViewById(R.id.recyclerProducts);
        productRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same two lists held here. SELECTED_POSITION falls back to 0 when
        // absent.
        productAdapter = new ProductAdapter(this, category, products, orderItems, getIntent().getIntExtra("SELECTED_POSITION", 0));
        productRecycler.setAdapter(productAdapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_categories_summary;
    }

    /**
     * The chosen product with the size and quantity of its order line at position.
     */
    public void showProductDetail(ProductCategory category, Product product, Integer sizeId, Integer colorId,
                                  int selectedPosition, int position, boolean isNew, boolean fromSummary) {
        // position indexes orderItems, which stays aligned with products only while removals take
        // both entries out together.
        ProductOrderItem orderItem = orderItems.get(position);
        new AlertDialog.Builder(this)
                .setTitle(product.getName())
                .setMessage(getString(R.string.product_detail, orderItem.getSize() == null ? "-" : orderItem.getSize(), orderItem.getQuantity()))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Takes the product at position, and its order line, out of the order.
     */
    public void removeProduct(Context context, String key, ArrayList<Product> products, int position, int selectedPosition) {
        // Both removals use the same index so order line i still belongs to product i afterwards.
        // For example, removing position 1 of three moves the third product and its line to
        // position 1.
        products.remove(position);
        orderItems.remove(position);
        productAdapter.notifyDataSetChanged();
    }
}
