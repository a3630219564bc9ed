package com.torvevo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.Billing;
import com.torvevo.android.JobTest;
import com.torvevo.android.R;
import com.torvevo.android.activities.HomeActivity;
import com.torvevo.android.dialogActivities.StoreItemActivity;
import com.torvevo.android.dialogActivities.UpgradeActivity;
import com.torvevo.android.dialogActivities.ZafafGoldActivity;
import com.torvevo.android.utils.PrefsUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import backend.Store;

/** The upgrade list and buying through the billing stand-in. */
public class StoreTest extends JobTest {

    /**
     * Package type id posted when buying Gold, and expected back as the profile's "type".
     */
    private static final String GOLD = "5b0f1a2c3d4e5f6071829302";

    /**
     * Captured when the test instance is created, so unpaid() can restore the default after
     * upgradeList switches to French.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void unpaid() {
        Billing.setPaid(false);
        Locale.setDefault(locale);
    }

    /** Boosts, super salams and packages with remaining counts; the current package with its expiry. */
    @Test
    public void upgradeList() throws Exception {
        Locale.setDefault(Locale.FRANCE); // a device in French still shows the expiry
        Member yusuf = approvedMember("Yusuf", "male", 51.5, -0.12);
        // A 30-day Gold package, 3 bought boosts and 2 bought super salams, which the remaining
        // counts below add to the daily allowance.
        yusuf.post("/api/purchasePackage", "profileID", yusuf.profileId, "typeID", GOLD, "days", "30");
        yusuf.post("/api/purchaseBoost", "profileID", yusuf.profileId, "boostPurchased", "3");
        yusuf.post("/api/purchaseSupersalam", "profileID", yusuf.profileId, "supersalamCount", "2");

        List<View> rows = rows(upgrade(yusuf));
        String[] titles = {"Boost", "Super salam", "Zafaf Green", "Zafaf Gold", "Zafaf Diamond"};
        // The rows are expected in this fixed order, so later checks address them by index: 0
        // Boost, 1 Super salam, 3 Gold, 4 Diamond.
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], text(rows.get(i), R.id.upgrade_card_title));
        assertEquals("Remaining: 4", text(rows.get(0), R.id.upgrade_card_remaining)); // 1 a day with Gold + 3 bought
        assertEquals("Remaining: 7", text(rows.get(1), R.id.upgrade_card_remaining)); // 5 a day + 2 bought
        assertEquals("BUY NOW", text(rows.get(0), R.id.package_buy));
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.package_buy).getVisibility()); // free: nothing to buy
        assertEquals("LEARN MORE", text(rows.get(3), R.id.package_buy));

        Calendar expiry = Calendar.getInstance();
        // The expected expiry is 30 days from now, matching the "days" posted above, formatted
        // dd/MM/yyyy.
        expiry.add(Calendar.DATE, 30);
        // Only the current package's row, Gold, shows the circle marker; Diamond's is hidden.
        assertEquals(View.VISIBLE, rows.get(3).findViewById(R.id.circlePackageRL).getVisibility());
        assertEquals("Expires: " + new SimpleDateFormat("dd/MM/yyyy").format(expiry.getTime()),
                text(rows.get(3), R.id.upgrade_card_remaining));
        assertEquals(View.GONE, rows.get(4).findViewById(R.id.circlePackageRL).getVisibility());
        synchronized (store) {
            Store.Profile p = store.profiles.get(yusuf.profileId);
            assertEquals(GOLD, p.data.path("type").asText());
            assertEquals(3, p.data.path("boostPurchased").asInt());
            assertEquals(2, p.data.path("purchasedSuperSalam").asInt());
        }

        // A store without boosts lists the rest.
        PrefsUtils prefs = new PrefsUtils(app);
        ArrayList<JSONObject> items = prefs.getFromPrefs("storeItems");
        // optString gives "" for an item without a group, so only items whose group is exactly
        // "boost" are removed.
        items.removeIf(item -> item.optString("group").equals("boost"));
        prefs.saveToPrefs("storeItems", items);
        // After the cached items are edited, the reopened screen lists Super salam first, so the
        // rows follow the stored items.
        rows = rows(open(UpgradeActivity.class, new Intent(app, UpgradeActivity.class)));
        assertEquals("Super salam", text(rows.get(0), R.id.upgrade_card_title));
    }

    /** Unpaid billing grants nothing; paid, five boosts, a super salaam and a three-month Gold package are granted. */
    @Test
    public void buyStoreItemAndPackage() throws Exception {
        Member idris = approvedMember("Idris", "male", 51.5, -0.12);
        UpgradeActivity upgrade = upgrade(idris);
        rows(upgrade).get(0).findViewById(R.id.package_buy).performClick();
        settle();
        StoreItemActivity boosts = next(StoreItemActivity.class);
        // onActivityResult is protected, so it is called by reflection with request code 1,
        // RESULT_CANCELED and no data intent, and the screen must carry on.
        ReflectionHelpers.callInstanceMethod(boosts, "onActivityResult", ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, null)); // a cancelled flow: no data
        click(boosts, R.id.purcahse_five);
        click(boosts, R.id.package_buy);
        assertEquals("There was a problem with the purchase. Please try again.", toast());
        // Without a paid billing result, the user sees an error and the backend records no
        // purchase.
        assertTrue(purchases(idris).isEmpty());

        Billing.setPaid(true);
        click(boosts, R.id.package_buy);
        // A paid purchase closes the item screen, and the five boosts chosen above are saved on
        // the profile.
        assertTrue(boosts.isFinishing());
        synchronized (store) {
            assertEquals(5, store.profiles.get(idris.profileId).data.path("boostPurchased").asInt());
        }
        assertEquals(1, purchases(idris).size());
        assertEquals("boost", purchases(idris).get(0).kind);

        rows(upgrade).get(1).findViewById(R.id.package_buy).performClick();
        settle();
        StoreItemActivity superSalams = next(StoreItemActivity.class);
        // Nothing is chosen before buying, so the screen's first size is bought.
        click(superSalams, R.id.package_buy); // the first size, one super salaam
        assertTrue(superSalams.isFinishing());

        rows(upgrade).get(3).findViewById(R.id.package_buy).performClick();
        settle();
        ZafafGoldActivity gold = next(ZafafGoldActivity.class);
        assertEquals("Zafaf Gold", text(gold, R.id.package_name));
        // Three months of Gold must be saved as 90 package days.
        click(gold, R.id.package_three_month);
        click(gold, R.id.package_buy);
        assertEquals("Package Updated Successfully", toast());
        HomeActivity home = next(HomeActivity.class);
        // A second approved member at the same spot gives the home screen a card to show.
        approvedMember("Safiya", "female", 51.5, -0.12);
        locate(51.5, -0.12); // the home screen opened after the purchase checks the profile and shows the cards
        TextView card = home.findViewById(R.id.card_name);
        // The card is looked up on the home screen opened after the purchase; its name begins with
        // the other member's name and " - ".
        assertTrue(card != null && card.getText().toString().startsWith("Safiya - "));
        synchronized (store) {
            Store.Profile p = store.profiles.get(idris.profileId);
            assertEquals(GOLD, p.data.path("type").asText());
            assertEquals(90, p.data.path("packageDays").asInt());
            assertEquals(1, p.data.path("purchasedSuperSalam").asInt());
        }
        // Purchases are listed in store order: boost first, then super salam, then package.
        assertEquals("super salam", purchases(idris).get(1).kind);
        assertEquals("package", purchases(idris).get(2).kind);
    }

    /** Home with a location fix (the profile is stored), then the zafaf icon on the card page. */
    private UpgradeActivity upgrade(Member member) {
        // The home screen gets a location fix before the zafaf icon is clicked, and the upgrade
        // screen it opens is returned.
        HomeActivity home = home(member);
        locate(51.5, -0.12);
        click(home, R.id.zafaf);
        return next(UpgradeActivity.class);
    }

    private List<Store.Purchase> purchases(Member member) {
        List<Store.Purchase> mine = new ArrayList<>();
        synchronized (store) {
            // Purchases for this member are copied into a new list under the lock, so callers can
            // read it without holding the lock.
            for (Store.Purchase p : store.purchases) if (p.profileId.equals(member.profileId)) mine.add(p);
        }
        return mine;
    }

    private static List<View> rows(Activity upgrade) {
        ListView list = upgrade.findViewById(R.id.upgradeCards);
        // Makes the ListView create its row views; only the children it creates are returned, in
        // list order.
        shadowOf(list).populateItems();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
