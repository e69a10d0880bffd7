/*
 * Robolectric tests exercise two business center adapters. The first fills
 * CategoriesSummaryActivity from JSON extras for the category, products and order items, then
 * checks each row's text, price, image and colour, the detail dialog, and removing a row. The
 * second hosts ColorAdapter in a horizontal RecyclerView inside a bare AppCompatActivity and
 * checks the selection tick and the listener's arguments. row waits until a holder is bound before
 * returning its item view.
 */
package com.vellaza.businesscenterlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendaza.teamlatagoel.testing.Backend;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.baselib.model.category_list_model.ColorMap;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.businesscenterlib.activity.CategoriesSummaryActivity;
import com.vellaza.businesscenterlib.adapter.ColorAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductAndColorAdaptersTest {

    private static View row(RecyclerView list, int position) {
        Backend.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryListsOrderLinesShowsDetailAndRemoves() {
        Backend.signIn("+919876543210");
        // Products and order items pair up by position, Mug with "mug" and T-shirt with
        // "shirt-m-red"; the expected prices equal selling price times the shown count: 4.5 × 2 =
        // 9.0 and 10 × 3 = 30.0, with 12.5 × 3 = 37.5 in the discount field.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoriesSummaryActivity.class)
                .putExtra("CATEGORY", "{}")
                .putExtra("PRODUCTS", "[{\"name\":\"Mug\",\"product_count\":2,\"price_map_list\":[{}]},"
                        + "{\"name\":\"T-shirt\",\"has_size\":true,\"has_color\":true,\"has_discount\":true}]")
                .putExtra("ORDER_ITEMS", "[{\"key\":\"mug\",\"quantity\":1,\"selling_price\":4.5},"
                        + "{\"key\":\"shirt-m-red\",\"quantity\":3,\"size_id\":2,\"size\":\"M\",\"color_id\":5,"
                        + "\"color\":\"#D32F2F\",\"selling_price\":10,\"cost_price\":12.5}]");
        CategoriesSummaryActivity summary = Robolectric.buildActivity(CategoriesSummaryActivity.class, intent).setup().get();
        RecyclerView products = summary.findViewById(R.id.recyclerProducts);

        View mug = row(products, 0);
        assertEquals("Mug", text(mug, R.id.txtProductName));
        // The mug shows 2, its product_count, not the order item's quantity of 1.
        assertEquals("2", text(mug, R.id.tvProductQuantity));
        assertEquals(AnalyticsUtils.formatPrice("9.0"), text(mug, R.id.txtProductPrice));
        // No colour was chosen for the mug, so its colour swatch is gone.
        assertEquals(View.GONE, mug.findViewById(R.id.viewSelectedColor).getVisibility());
        // no documents: the default picture
        assertSame(summary.getDrawable(R.drawable.ic_default_product_image).getConstantState(),
                ((ImageView) mug.findViewById(R.id.imgChildSummaryimage)).getDrawable().getConstantState());
        View shirt = row(products, 1);
        assertEquals("M", text(shirt, R.id.tvSelectedSize));
        assertEquals(AnalyticsUtils.formatPrice("30.0"), text(shirt, R.id.txtProductPrice));
        assertEquals(AnalyticsUtils.formatPrice("37.5"), text(shirt, R.id.txtDiscountPrice));
        assertEquals(View.VISIBLE, shirt.findViewById(R.id.llDiscountPriceLayout).getVisibility());

        shirt.findViewById(R.id.llProductContainer).performClick();
        AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message is product_detail filled with the size M and the quantity 3.
        assertEquals(summary.getString(R.string.product_detail, "M", 3),
                ((TextView) detail.findViewById(android.R.id.message)).getText().toString());
        detail.dismiss();

        mug.findViewById(R.id.imgDelete).performClick();
        // Deleting the mug shrinks the list to one row, and the shirt moves to position 0 with its
        // colour swatch visible.
        Backend.idleUntil(() -> products.getAdapter().getItemCount() == 1);
        View left = row(products, 0);
        assertEquals("T-shirt", text(left, R.id.txtProductName));
        assertEquals(View.VISIBLE, left.findViewById(R.id.viewSelectedColor).getVisibility());
    }

    @Test
    public void colorAdapterReportsTheTappedColourAndMovesTheTick() {
        // The adapter needs only an activity for its context and views, so this test neither signs
        // in nor talks to the backend.
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<ColorMap> colors = new Gson().fromJson("[{\"hex_color\":\"#D32F2F\"},{\"hex_color\":\"#388E3C\"},{\"hex_color\":\"#1976D2\"}]",
                new TypeToken<ArrayList<ColorMap>>() {
                }.getType());
        RecyclerView swatches = new RecyclerView(screen);
        swatches.setLayoutManager(new LinearLayoutManager(screen, LinearLayoutManager.HORIZONTAL, false));
        ColorAdapter adapter = new ColorAdapter(screen, colors);
        // Index 1 is selected before the adapter is attached, so the first layout already shows
        // its tick.
        adapter.setSelectedPosition(1);
        List<Object> picked = new ArrayList<>();
        // The listener records the ColorMap and its position in that order.
        adapter.setOnColorSelectedListener((color, position) -> {
            picked.add(color);
            picked.add(position);
        });
        swatches.setAdapter(adapter);
        screen.setContentView(swatches);
        assertEquals(View.VISIBLE, row(swatches, 1).findViewById(R.id.ivSelectedTick).getVisibility());

        row(swatches, 2).performClick();
        // The listener gets the same ColorMap instance that was passed in, and position 2 boxed as
        // an Integer.
        assertSame(colors.get(2), picked.get(0));
        assertEquals(2, picked.get(1));
        // The tick moves on a later rebind, so the test waits until row 1 hides it before checking
        // that row 2 shows it.
        Backend.idleUntil(() -> row(swatches, 1).findViewById(R.id.ivSelectedTick).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row(swatches, 2).findViewById(R.id.ivSelectedTick).getVisibility());
    }
}
