package com.velbenia.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class CatalogueTest extends ShopTestCase {

    /**
     * Writes title and price under path/key, the shape ItemModel reads.
     */
    static void addItem(String path, String key, String title, int price) {
        Map<String, Object> item = new HashMap<>();
        item.put("title", title);
        item.put("price", price);
        database().child(path).child(key).setValue(item);
    }

    /** Opens a category tile of a product screen and starts the item screen it opens. */
    static Activity openCategory(Activity product, int tile, Class<? extends Activity> item_screen, String name, String key) {
        click(product, tile);
        Intent intent = nextStarted(product, item_screen);
        assertEquals(name, intent.getStringExtra("CATEGORY_NAME"));
        assertEquals(key, intent.getStringExtra("CATEGORY_KEY"));
        return start(item_screen, intent);
    }

    /** Clicks "Buy now" on the first (newest) item and checks the order screen and its extras. */
    static Intent buyFirst(Activity items, Class<?> order_screen, String category, String title, int price) {
        RecyclerView list = items.findViewById(R.id.itemsRecyclerview);
        View first = row(list, 0);
        assertEquals(title, text(first, R.id.itemTitleTextview));
        assertEquals(price + " TK", text(first, R.id.itemPriceTextview));
        first.findViewById(R.id.buyNowButton).performClick();
        Intent order = nextStarted(items, order_screen);
        assertEquals(category, order.getStringExtra("CATEGORY"));
        assertEquals(title, order.getStringExtra("TITLE"));
        // A default of 0 here means an absent extra fails this assert.
        assertEquals(price, order.getIntExtra("PRICE", 0));
        return order;
    }

    @Test
    public void freeFireListsItemsNewestFirstAndRoutesByCategory() {
        // Keys are in push order. The later key, -i2, must show first, so the list is newest
        // first.
        addItem("product/free_fire_product/free_fire_regular_topup", "-i1", "100 Diamonds", 90);
        addItem("product/free_fire_product/free_fire_regular_topup", "-i2", "200 Diamonds", 170);
        addItem("product/free_fire_product/free_fire_uid_topup", "-i3", "UID 500", 400);
        FreeFireProductActivity product = start(FreeFireProductActivity.class);

        Activity regular = openCategory(product, R.id.freeFireRegularTopupLinearLayout, FreeFireItemActivity.class, "Regular Topup", "free_fire_regular_topup");
        assertEquals("Regular Topup", text(regular, R.id.titleTextview));
        RecyclerView list = regular.findViewById(R.id.itemsRecyclerview);
        // Items are laid out in a grid of two columns.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(2, list.getAdapter().getItemCount());
        buyFirst(regular, FreeFireItemOrderActivity.class, "Regular Topup", "200 Diamonds", 170);

        Activity uid = openCategory(product, R.id.freeFireUidTopupLinearLayout, FreeFireItemActivity.class, "Uid Topup", "free_fire_uid_topup");
        // Only the Uid Topup category routes to the UID order screen; the others use the
        // account-login screen.
        buyFirst(uid, FreeFireUidTopupOrderActivity.class, "Uid Topup", "UID 500", 400);

        // A category with no items shows the nothing-found text and hides the list.
        Activity empty = openCategory(product, R.id.freeFireLevelUpPassLinearLayout, FreeFireItemActivity.class, "Level Up Pass", "free_fire_level_up_pass");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nothingFoundTextview).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.itemsRecyclerview).getVisibility());
    }

    @Test
    public void pubgMobileRoutesUidCategoriesAndAccountCategories() {
        addItem("product/pubg_mobile_product/pubg_mobile_pubg_mobile_uc", "-i1", "60 UC", 95);
        addItem("product/pubg_mobile_product/pubg_mobile_prime_plus", "-i2", "Prime Plus", 800);
        PubgMobileProductActivity product = start(PubgMobileProductActivity.class);

        Activity uc = openCategory(product, R.id.pubgMobileUcLinearLayout, PubgMobileItemActivity.class, "Pubg Mobile UC", "pubg_mobile_pubg_mobile_uc");
        // PUBG UC goes to the UID order screen and Prime Plus to the account one.
        buyFirst(uc, PubgMobileUidTopupOrderActivity.class, "Pubg Mobile UC", "60 UC", 95);
        Activity prime = openCategory(product, R.id.pubgMobilePrimePlusLinearLayout, PubgMobileItemActivity.class, "Prime Plus", "pubg_mobile_prime_plus");
        buyFirst(prime, PubgMobileItemOrderActivity.class, "Prime Plus", "Prime Plus", 800);
        Activity empty = openCategory(product, R.id.pubgMobileRoyalePassPackLinearLayout, PubgMobileItemActivity.class, "Royale Pass Pack", "pubg_mobile_royale_pass_pack");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nothingFoundTextview).getVisibility());
    }

    @Test
    public void cardsAndGarenaShellOpenTheirOrderScreens() {
        addItem("product/card_product/master_cards", "-i1", "Master 10$", 1300);
        // Garena Shell has no category level. Its items sit directly under garena_shell_product,
        // and its screen is started directly.
        addItem("product/garena_shell_product", "-i2", "33 Shells", 75);
        CardProductActivity product = start(CardProductActivity.class);
        Activity master = openCategory(product, R.id.masterCardsLinearLayout, CardItemActivity.class, "Master Cards", "master_cards");
        buyFirst(master, CardItemOrderActivity.class, "Master Cards", "Master 10$", 1300);
        Activity visa = openCategory(product, R.id.visaCardsLinearLayout, CardItemActivity.class, "Visa Cards", "visa_cards");
        assertEquals(View.VISIBLE, visa.findViewById(R.id.nothingFoundTextview).getVisibility());

        GarenaShellItemActivity garena = start(GarenaShellItemActivity.class);
        assertEquals("Garena Shell", text(garena, R.id.titleTextview));
        buyFirst(garena, GarenaShellItemOrderActivity.class, "Garena Shell", "33 Shells", 75);
    }
}
