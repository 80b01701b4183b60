/*
 * Holds the permission node strings as constants: one for using rtp, four bypass nodes for
 * cooldown, cost, combat and WorldGuard checks, and one for admin reload.
 */
package com.cynetor.clipsezrtp;

public final class Permissions {
    private Permissions() {}

    public static final String RTP_USE = "clips.rtp.use";
    public static final String BYPASS_COOLDOWN = "clips.rtp.bypass.cooldown";
    public static final String BYPASS_COST = "clips.rtp.bypass.cost";
    public static final String BYPASS_COMBAT = "clips.rtp.bypass.combat";
    public static final String BYPASS_WORLDGUARD = "clips.rtp.bypass.worldguard";

    public static final String ADMIN_RELOAD = "clips.ezrtp.reload";
}
