/*
 * A fixed set of language values, each pairing a numeric id with an upper-case code string. The
 * constructor is private, so the six static instances are the only ones.
 */
package com.jalbenex.seaplus;

public class Language {
    /**
     * Ids run from 0 to 5 in declaration order, and each matches one instance below.
     */
    public static final int EN_ID = 0;
    public static final int TH_ID = 1;
    public static final int MS_ID = 2;
    public static final int ID_ID = 3;
    public static final int VI_ID = 4;
    public static final int MY_ID = 5;

    public static final Language EN = new Language(EN_ID, "EN");
    public static final Language TH = new Language(TH_ID, "TH");
    public static final Language MS = new Language(MS_ID, "MS");
    public static final Language ID = new Language(ID_ID, "ID");
    public static final Language VI = new Language(VI_ID, "VI");
    public static final Language MY = new Language(MY_ID, "MY");

    private int mLanguageId;
    private String mLanguageCode;

    private Language(int languageId, String languageCode) {
        mLanguageId = languageId;
        mLanguageCode = languageCode;
    }

    public int getLanguageId() {
        return mLanguageId;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }

}
