// Stand-in for WorldGuard's LocalPlayer, a player as regions see it.
package com.sk89q.worldguard;

public abstract class LocalPlayer {
}
