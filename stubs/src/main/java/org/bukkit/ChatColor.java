// Stand-in for Bukkit's ChatColor: '&'-style codes become section-sign codes.
package org.bukkit;

import java.util.regex.*;

public enum ChatColor {
    ;

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "((?i)[0-9a-fk-orx])", "\u00A7$1");
    }
}
