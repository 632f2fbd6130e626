/*
 * Checks that ReceiptValidator accepts a receipt only when it is non-null, its first field is
 * non-empty, its token is non-null and its price is above zero. Each failing case changes one
 * field of the valid receipt.
 */
package com.pridalio.android.gamebase.purchase.toastiap.buildinfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;

import org.junit.Test;

public class ReceiptValidatorTest {
    @Test
    public void receiptNeedsPaymentSeqTokenAndPositivePrice() {
        assertTrue(ReceiptValidator.isValidReceipt(new PurchasableReceipt("p1", "t1", "gem", 0.5f, null)));
        assertFalse(ReceiptValidator.isValidReceipt(null));
        assertFalse(ReceiptValidator.isValidReceipt(new PurchasableReceipt("", "t1", "gem", 0.5f, null)));
        assertFalse(ReceiptValidator.isValidReceipt(new PurchasableReceipt("p1", null, "gem", 0.5f, null)));
        assertFalse(ReceiptValidator.isValidReceipt(new PurchasableReceipt("p1", "t1", "gem", 0f, null)));
    }
}
