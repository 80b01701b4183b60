// Stand-in for WorldEdit's Location: a world's name and the spot's x and z, which is all a region query reads.
package com.sk89q.worldedit.util;

public record Location(String world, double x, double z) {
}
