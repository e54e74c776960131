/*
 * A fixed set of currency values, each pairing a display name with a code string. The constructor
 * is private, so instances come only from create, and toString returns the display name rather
 * than the code.
 */
package com.jalbenex.seaplus;

public final class Currency {
    public static final Currency THB = create("Thai Baht", "THB");
    public static final Currency MYR = create("Malaysian Ringgit", "MYR");
    public static final Currency IDR = create("Indonesian Rupiah", "IDR");
    public static final Currency VND = create("Vietnamese Dong", "VND");
    public static final Currency PHP = create("Philippine Peso", "PHP");
    public static final Currency SGD = create("Singapore Dollar", "SGD");
    public static final Currency MMK = create("Myanmar Kyat", "MMK");

    private String mName;
    private String mCurrency;

    /**
     * Makes a new instance on every call, so two calls with the same arguments give distinct
     * objects that == does not match.
     */
    public static final Currency create(String name, String currency) {
        return new Currency(name, currency);
    }

    private Currency(String name, String currency) {
        mName = name;
        mCurrency = currency;
    }

    public String getName() {
        return mName;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String toString() {
        return getName();
    }
}
