package com.zentero.qcoinpay.common;

/**
 * Texts shown by the pay pages, kept in code (no resources).
 */
public class StringRes {

    public enum Key {
        alipay_wap_error("Payment page failed to load");

        private final String text;

        Key(String text) {
            this.text = text;
        }
    }

    public static String get(Key key) {
        return key.text;
    }
}
