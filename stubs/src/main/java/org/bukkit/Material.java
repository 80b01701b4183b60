// Stand-in for Bukkit's Material: the blocks the stand-in worlds are made of.
package org.bukkit;

public enum Material {
    AIR(false), STONE(true), NETHERRACK(true), BEDROCK(true), WATER(false), LAVA(false);

    private final boolean solid;

    Material(boolean solid) { this.solid = solid; }
    public boolean isSolid() { return solid; }
    public boolean isAir() { return this == AIR; }
}
