// Stand-in for the billing SDK's store service: it sells only the items a test adds, and every
// purchase comes back unpaid unless the caller's own markPaid call set that item's next purchase paid.
package com.cynovio.android.iap;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class IapStore {
    /** Purchases the store reports: the answer to launchPurchase, or ones made outside it (a promotion, a deferred payment). */
    public interface PurchasesListener {
        void onPurchases(IapResult result, List<Purchase> purchases);
    }

    public interface ItemsListener {
        void onItems(IapResult result, List<Item> items);
    }

    public static final class Item {
        public static final String CONSUMABLE = "CONSUMABLE";
        public static final String SUBSCRIPTION = "SUBSCRIPTION";

        public final long itemSeq;
        public final String marketItemId;
        public final String type;
        public final float price;
        /** How long a subscription runs after its purchase; 0 for a consumable. */
        public final long periodMillis;

        public Item(long itemSeq, String marketItemId, String type, float price, long periodMillis) {
            this.itemSeq = itemSeq;
            this.marketItemId = marketItemId;
            this.type = type;
            this.price = price;
            this.periodMillis = periodMillis;
        }
    }

    public static final class Purchase {
        public final String paymentSeq = UUID.randomUUID().toString();
        public final String purchaseToken = UUID.randomUUID().toString();
        public final Item item;
        public final String payload;
        public final String developerPayload;
        public final long purchaseTime = System.currentTimeMillis();
        /** 0 when the purchase does not expire. */
        public final long expiryTime;

        Purchase(Item item, String payload, String developerPayload) {
            this.item = item;
            this.payload = payload;
            this.developerPayload = developerPayload;
            this.expiryTime = item.periodMillis > 0 ? purchaseTime + item.periodMillis : 0;
        }

        boolean isExpired(long now) {
            return expiryTime != 0 && expiryTime <= now;
        }
    }

    private static final Map<String, IapStore> STORES = new HashMap<>();

    private final Map<String, Item> items = new LinkedHashMap<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private final Set<String> paidMarks = new HashSet<>();
    private PurchasesListener listener;

    /** The store that serves a store code (made on first use). */
    public static synchronized IapStore getStore(String storeCode) {
        return STORES.computeIfAbsent(storeCode, code -> new IapStore());
    }

    /** Forgets every store, its items and purchases. */
    public static synchronized void reset() {
        STORES.clear();
    }

    public synchronized void addItem(Item item) {
        items.put(item.marketItemId, item);
    }

    /** The next purchase of this item is paid. */
    public synchronized void markPaid(String marketItemId) {
        paidMarks.add(marketItemId);
    }

    /** A paid purchase made outside launchPurchase, reported to the connected listener. */
    public void deliverPurchase(String marketItemId) {
        Purchase purchase;
        synchronized (this) {
            Item item = items.get(marketItemId);
            if (item == null) {
                throw new IllegalArgumentException("No item " + marketItemId);
            }
            purchase = new Purchase(item, null, null);
            purchases.add(purchase);
        }
        post(new IapResult(IapResult.SUCCESS, "Purchased"), List.of(purchase));
    }

    public synchronized void connect(String appKey, PurchasesListener listener) {
        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("The app key is empty.");
        }
        this.listener = listener;
    }

    public synchronized void disconnect() {
        listener = null;
    }

    public void queryItems(ItemsListener itemsListener) {
        List<Item> result;
        synchronized (this) {
            result = listener == null ? null : new ArrayList<>(items.values());
        }
        itemsListener.onItems(result == null ? notConnected() : new IapResult(IapResult.SUCCESS, "Items"), result);
    }

    /** The purchases of the items of a type; an expired subscription only when includeExpired. */
    public void queryPurchases(String type, boolean includeExpired, PurchasesListener purchasesListener) {
        List<Purchase> result = null;
        synchronized (this) {
            if (listener != null) {
                long now = System.currentTimeMillis();
                result = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    if (purchase.item.type.equals(type) && (includeExpired || !purchase.isExpired(now))) {
                        result.add(purchase);
                    }
                }
            }
        }
        purchasesListener.onPurchases(result == null ? notConnected() : new IapResult(IapResult.SUCCESS, "Purchases"), result);
    }

    /**
     * Starts a purchase. A failure to start comes back at once; the purchase's own answer comes later on the
     * connected listener: paid when markPaid was called for the item, else unpaid.
     */
    public IapResult launchPurchase(String marketItemId, String payload, String developerPayload) {
        Purchase purchase = null;
        synchronized (this) {
            if (listener == null) {
                return notConnected();
            }
            Item item = items.get(marketItemId);
            if (item == null) {
                return new IapResult(IapResult.ITEM_UNAVAILABLE, "The item " + marketItemId + " is not sold.");
            }
            if (paidMarks.remove(marketItemId)) {
                purchase = new Purchase(item, payload, developerPayload);
                purchases.add(purchase);
            }
        }
        if (purchase != null) {
            post(new IapResult(IapResult.SUCCESS, "Purchased"), List.of(purchase));
        } else {
            post(new IapResult(IapResult.PURCHASE_FAILED, "The purchase of " + marketItemId + " is not paid."), null);
        }
        return new IapResult(IapResult.SUCCESS, "Started");
    }

    private static IapResult notConnected() {
        return new IapResult(IapResult.ERROR, "The store is not connected.");
    }

    private void post(IapResult result, List<Purchase> reported) {
        new Handler(Looper.getMainLooper()).post(() -> {
            PurchasesListener current;
            synchronized (this) {
                current = listener;
            }
            if (current != null) {
                current.onPurchases(result, reported);
            }
        });
    }
}
