package com.melnero.mime;

/**
 * The ReceiptType class represents the three types of
 * receipts.
 */

    public class ReceiptType {

        /**
         * No receipt.
         */
        public final static ReceiptType NO_RECEIPT = new ReceiptType();
        /**
         * Signed receipt.
         */
        public final static ReceiptType SIGNED_RECEIPT = new ReceiptType();
        /**
         * Unsigned receipt.
         */
        public final static ReceiptType UNSIGNED_RECEIPT = new ReceiptType();

        /**
         * The private constructor fixes the set at these three instances, so they can be compared
         * with ==.
         */
        private ReceiptType() {
        }

    }
