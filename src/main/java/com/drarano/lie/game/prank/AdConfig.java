package com.drarano.lie.game.prank;

public final class AdConfig {
    /** Ad-unit id prefix: a placeholder publisher, no real id. */
    public static final String adUnitPrefix = "ca-app-pub-0000000000000000";
}
