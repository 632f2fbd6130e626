/*
 * Robolectric tests for the purchase adapter that GamebaseCore.initialize creates, run against an
 * in-process IapStore and a local gateway server holding launching data. setUp resets the store
 * and adds a consumable gem (seq 1) and a 30-day vip subscription (seq 2). It then registers
 * launching data whose iapIdMap maps GG to a store id and builds a bare activity; each test
 * initializes Gamebase and calls the adapter. Answer collects each asynchronous reply and lets the
 * test wait for it. A purchase only succeeds once the test marks the item paid in the store.
 * tearDown clears PurchaseManager's shared result listener and closes the server.
 */
package com.pridalio.android.gamebase.purchase.toastiap;

import static com.pridalio.android.gamebase.GamebaseTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapStore;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseTestSupport;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;
import com.pridalio.android.gamebase.config.VersionInfo;
import com.pridalio.android.gamebase.purchase.onestore.PurchaseOnestore;
import com.pridalio.android.gamebase.purchase.toastiap.buildinfo.ReceiptValidator;
import com.pridalio.android.gamebase.purchase.toastiap.core.PurchaseManager;
import com.pridalio.android.gamebase.purchase.toastiap.installer.InstallResult;
import com.pridalio.android.gamebase.purchase.toastiap.installer.ServiceInstaller;
import com.pridalio.android.gamebase.purchase.toastiap.model.PurchaseResult;

import gateway.GatewayServer;
import gateway.LaunchingApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

@RunWith(RobolectricTestRunner.class)
public class PurchaseIAPAdapterTest {
    /**
     * One day in milliseconds, used for the subscription period and the expiry check.
     */
    private static final long DAY = 86_400_000L;
    /**
     * A default configuration, passed to every purchase query.
     */
    private final PurchasableConfiguration noExpired = new PurchasableConfiguration();
    private GatewayServer server;
    /**
     * Kept so tests can edit the launching data between initialize calls; the init-order test
     * relies on such edits taking effect.
     */
    private JSONObject launching;
    private Activity activity;
    private IapStore store;

    /** What one adapter call answered. */
    private static final class Answer<T> implements Function2<T, GamebaseException, Unit> {
        /**
         * volatile because the callback may run on another thread while await polls it. value and
         * error are written before done, so a waiter that sees done also sees them.
         */
        volatile boolean done;
        T value;
        GamebaseException error;

        @Override
        public Unit invoke(T value, GamebaseException error) {
            this.value = value;
            this.error = error;
            done = true;
            return Unit.INSTANCE;
        }

        /**
         * Returns once invoke has run at least once; a later invocation would overwrite the
         * fields.
         */
        Answer<T> await() {
            GamebaseTestSupport.await(() -> done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The store's state is static, so it is reset to keep items and paid marks from leaking
        // between tests.
        IapStore.reset();
        store = IapStore.getStore("GG");
        store.addItem(new IapStore.Item(1, "gem", IapStore.Item.CONSUMABLE, 1.99f, 0));
        store.addItem(new IapStore.Item(2, "vip", IapStore.Item.SUBSCRIPTION, 4.99f, 30 * DAY));
        server = new GatewayServer();
        // Without this map, init reports the store code as not defined, as the init-order test
        // checks.
        launching = GamebaseTestSupport.launchingInService().put("iapIdMap", new JSONObject().put("GG", "gg-store"));
        new LaunchingApi(server).putApp(GamebaseTestSupport.APP_ID, launching);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // The listener lives on the PurchaseManager singleton; if it stayed set, one test's
        // listener could see another test's results.
        PurchaseManager.INSTANCE.setResultListener(null);
        server.close();
    }

    /** Gamebase initialized with the store code against the gateway stand-in: its error, or null. */
    private GamebaseException initialize(String storeCode) {
        // The app is activated on every call because the init-order test initializes several times
        // in one test.
        GamebaseCore.INSTANCE.activateApp(activity);
        GamebaseConfiguration configuration = new GamebaseConfiguration(GamebaseTestSupport.APP_ID, "1.0.0", storeCode);
        configuration.setServerUrl(server.getUrl());
        Answer<Object> answer = new Answer<>();
        // Only the error is returned; the launching info in value is dropped.
        GamebaseCore.INSTANCE.initialize(activity, configuration, answer::invoke);
        return answer.await().error;
    }

    /** The adapter that GamebaseCore.initialize made. */
    private static GamebaseToastPurchasable adapter() {
        return GamebaseCore.INSTANCE.getToastIap().getPurchaseAdapter();
    }

    private Answer<PurchasableReceipt> purchase(long itemSeq) throws Exception {
        Answer<PurchasableReceipt> answer = new Answer<>();
        // The payload carries the seq, for example {"seq":1} for the gem, which the paid-purchase
        // check reads back from the receipt.
        adapter().purchase(activity, "GG", itemSeq, new JSONObject().put("seq", itemSeq), answer);
        return answer;
    }

    /** requestProductDetails: the products, then the subscriptions, or the error. */
    private List<Object> productDetails() {
        // CopyOnWriteArrayList because the callback may add from another thread while await reads
        // the list.
        List<Object> answer = new CopyOnWriteArrayList<>();
        adapter().requestProductDetails(activity, "GG", (products, subscriptions, error) -> {
            // On success the single entry is a two-element list of products then subscriptions; on
            // failure it is the exception itself.
            answer.add(error != null ? error : List.of(products, subscriptions));
            return Unit.INSTANCE;
        });
        await(() -> !answer.isEmpty());
        return answer;
    }

    /**
     * For these failures Gamebase's initialize still succeeds, and the error only shows as 4001 on
     * the adapter's next call, with text in the message.
     */
    private void assertStoredInitError(String storeCode, String text) {
        assertNull(initialize(storeCode));
        GamebaseException error = (GamebaseException) productDetails().get(0);
        assertEquals(4001, error.getCode());
        assertTrue(error.getMessage(), error.getMessage().contains(text));
    }

    /**
     * init checks the adapter module, the adapter versions, the store code and the store id map in
     * that order: a version mismatch fails Gamebase's initialize, the others answer the adapter's
     * later calls with 4001; with every check passed the store is initialized.
     */
    @Test
    public void initChecksTheStoreInOrderThenInitializes() throws Exception {
        // XX fails the first check, since no adapter module exists for it.
        assertStoredInitError("XX", "adapter (gamebase-adapter-purchase-) for XX");
        // A version differing from the SDK's makes initialize itself fail with code 1. The finally
        // block restores the static so later checks and tests see a matching version.
        PurchaseOnestore.version = "0.0.1";
        try {
            GamebaseException error = initialize("gg");
            assertEquals(1, error.getCode());
            assertTrue(error.getMessage().contains("PurchaseOnestore.getAdapterVersion(0.0.1)"));
        } finally {
            PurchaseOnestore.version = VersionInfo.VERSION;
        }
        // Lowercase gg passes the module and version checks but fails the store code check.
        assertStoredInitError("gg", "storeCode(gg) module is not supported");
        // With the map removed from the shared launching object, the valid GG code fails the last
        // check.
        launching.remove("iapIdMap");
        assertStoredInitError("GG", "storeCode(GG) is not defined in Gamebase IAP Console");

        launching.put("iapIdMap", new JSONObject().put("GG", "gg-store"));
        // Once the map is back every check passes, and the store's gem is listed as a product and
        // vip as a subscription.
        assertNull(initialize("GG"));
        assertEquals(List.of(List.of(new PurchasableItem(1, "gem")), List.of(new PurchasableItem(2, "vip"))),
                productDetails().get(0));
    }

    /**
     * The store's items, purchases by itemSeq (cached or looked up) and by marketItemId, paid only
     * when the test marks them, and the queries of what was bought.
     */
    @Test
    public void purchasesAndQueriesReachTheStore() throws Exception {
        GamebaseTestSupport.initialize(activity, server);
        // The result is ignored; the call fills the seq cache that purchase(1) uses.
        productDetails(); // fills the itemSeq cache

        // The gem is unpaid, so the store's PURCHASE_FAILED result comes back as the cause of a
        // 4201 error.
        GamebaseException unpaid = purchase(1).await().error;
        assertEquals(4201, unpaid.getCode());
        assertEquals(IapResult.PURCHASE_FAILED, ((GamebaseException) unpaid.getCause()).getCode());

        store.markPaid("gem");
        PurchasableReceipt gem = purchase(1).await().value;
        assertTrue(ReceiptValidator.isValidReceipt(gem));
        assertEquals("gem", gem.getMarketItemId());
        assertEquals(1, new JSONObject(gem.getPayload()).getInt("seq"));

        // An item added after the details were cached is found by a new lookup.
        store.addItem(new IapStore.Item(3, "coin", IapStore.Item.CONSUMABLE, 0.99f, 0));
        // coin (seq 3) was not in the cached details, so this purchase needs a fresh lookup.
        store.markPaid("coin");
        PurchasableReceipt coin = purchase(3).await().value;
        assertEquals("coin", coin.getMarketItemId());

        store.markPaid("vip");
        Answer<PurchasableReceipt> vip = new Answer<>();
        // This overload buys by market item id. The gb-vip product id ends up in the receipt
        // payload under gamebaseProductId.
        adapter().purchase(activity, "GG", "vip", "gb-vip", new JSONObject(), "dev", vip);
        assertTrue(ReceiptValidator.isValidReceipt(vip.await().value));
        assertEquals("gb-vip", new JSONObject(vip.value.getPayload()).getString("gamebaseProductId"));

        Answer<List<PurchasableReceipt>> consumables = new Answer<>();
        adapter().requestConsumablePurchases(activity, "GG", noExpired, consumables);
        // Only the two paid consumables, in purchase order; the unpaid attempt left no receipt.
        assertEquals(List.of(gem, coin), consumables.await().value);
        Answer<List<PurchasableReceipt>> activated = new Answer<>();
        adapter().requestActivatedPurchases(activity, "GG", noExpired, activated);
        // The subscription shows up among activated purchases, not among consumables.
        assertEquals(List.of(vip.value), activated.await().value);
        Answer<List<PurchasableSubscriptionStatus>> statuses = new Answer<>();
        adapter().requestSubscriptionsStatus(activity, "GG", noExpired, statuses);
        PurchasableSubscriptionStatus status = statuses.await().value.get(0);
        assertEquals(vip.value.getPurchaseToken(), status.getPurchaseToken());
        // Above 29 days ahead because the 30-day period started moments ago.
        assertTrue(status.getExpiryTime() > System.currentTimeMillis() + 29 * DAY);
    }

    /** A promotion, and a deferred payment landing while another purchase is pending, reach the result listener. */
    @Test
    public void resultsWithoutAPendingPurchaseReachTheResultListener() throws Exception {
        GamebaseTestSupport.initialize(activity, server);
        List<PurchaseResult> unsolicited = new CopyOnWriteArrayList<>();
        // Results that no pending purchase is waiting for go to this listener.
        PurchaseManager.INSTANCE.setResultListener((storeCode, result) -> unsolicited.add(result));

        // A delivery no purchase asked for, like a promotion, reaches only the listener.
        store.deliverPurchase("gem");
        await(() -> unsolicited.size() == 1);

        // The vip delivery must go to the listener, and the gem purchase started next must still
        // be answered with gem.
        store.deliverPurchase("vip");
        store.markPaid("gem");
        assertEquals("gem", purchase(1).await().value.getMarketItemId());
        await(() -> unsolicited.size() == 2);
        List<String> items = new ArrayList<>();
        for (PurchaseResult result : unsolicited) {
            assertTrue(result.isSuccess());
            items.add(result.getReceipt().getMarketItemId());
        }
        // The listener saw the deliveries in the order they were made.
        assertEquals(List.of("gem", "vip"), items);
    }

    /** Purchase before init (4001), a second purchase while one is pending (4003), an unknown itemSeq (3). */
    @Test
    public void purchaseErrors() throws Exception {
        GamebaseTestSupport.initialize(activity, server);
        // Setting the static initialized flag to false makes purchase behave as before init
        // without rebuilding Gamebase. The finally block sets it back so the later steps work.
        Field initialized = PurchaseManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        try {
            assertEquals(4001, purchase(1).await().error.getCode());
        } finally {
            initialized.set(null, true);
        }

        // first stays pending while the gem is unpaid, so the next purchase is refused with 4003
        // and first later fails with 4201.
        Answer<PurchasableReceipt> first = purchase(1);
        assertEquals(4003, purchase(2).await().error.getCode());
        assertEquals(4201, first.await().error.getCode());

        // Seq 9 matches no store item and gives the argument error code 3. After these failures a
        // paid purchase still succeeds.
        assertEquals(3, purchase(9).await().error.getCode());
        store.markPaid("gem");
        assertEquals("gem", purchase(1).await().value.getMarketItemId());
    }

    /** installOrUpdate offers an install (or an update when the store app is there); cancel and the guide. */
    @Test
    public void serviceInstallerDialog() {
        List<InstallResult> results = new ArrayList<>();
        // results receives the outcome of each dialog.
        ServiceInstaller.installOrUpdate(activity, results::add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("설치하시겠습니까"));
        // The negative button cancels; idling the main looper runs the click's posted work before
        // results is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.get(0).isCanceled());

        // Adding the store app's package to the shadow package manager switches the dialog to the
        // update prompt.
        PackageInfo storeApp = new PackageInfo();
        storeApp.packageName = "com.skt.skaf.OA00018282";
        shadowOf(activity.getPackageManager()).installPackage(storeApp);
        ServiceInstaller.installOrUpdate(activity, results::add);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("업데이트하시겠습니까"));
        // The positive button opens the download guide in a viewer. It adds no result, so the list
        // keeps only the earlier cancel, and the dialog is dismissed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertEquals("http://m.onestore.co.kr/mobilepoc/etc/downloadGuide.omp", guide.getDataString());
        assertEquals(1, results.size());
        assertFalse(dialog.isShowing());
    }
}
