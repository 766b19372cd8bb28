// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit;

public enum ChatColor {
    GREEN('a'), RED('c'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /** Turns altColorChar followed by a colour or format code (0-9, a-f, k-o, r) into the section sign form. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(chars[i + 1]) > -1) {
                chars[i] = '\u00a7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
