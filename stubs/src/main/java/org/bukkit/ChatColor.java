// Stand-in for the Bukkit server API: colour codes of chat messages.
package org.bukkit;

public final class ChatColor {
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		char[] text = textToTranslate.toCharArray();
		for (int i = 0; i < text.length - 1; i++) {
			// Only lowercase codes turn here; Bukkit's also turns uppercase ones.
			if (text[i] == altColorChar && "0123456789abcdefklmnor".indexOf(text[i + 1]) >= 0) {
				text[i] = '\u00a7';
			}
		}
		return new String(text);
	}
}
