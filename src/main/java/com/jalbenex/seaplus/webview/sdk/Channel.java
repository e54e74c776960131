/*
 * Describes a payment channel: a display name, the channel code sent to the server, and a
 * cash-card flag that the request builders check to decide whether content and price are required.
 * Only the two factory methods can create one, no setters exist so values never change after
 * construction, and toString returns the name.
 */
package com.jalbenex.seaplus.webview.sdk;

public final class Channel {

    private String mName;
    private String mChannel;
    private boolean mIsCashCard;

    public static final Channel createCashCardChannel(String name, String channel) {
        return new Channel(name, channel, true);
    }

    public static final Channel createChannel(String name, String channel) {
        return new Channel(name, channel, false);
    }

    private Channel(String name, String channel, boolean isCashCard) {
        mName = name;
        mChannel = channel;
        mIsCashCard = isCashCard;
    }

    public String getName() {
        return mName;
    }

    public String getChannel() {
        return mChannel;
    }

    public boolean isCashCard() {
        return mIsCashCard;
    }

    @Override
    public String toString() {
        return getName();
    }

}
