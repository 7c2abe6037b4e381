/*
 * Decides whether a server version string is newer than the installed one by comparing
 * dot-separated numeric segments.
 */
package cn.lanvevia.yxtea.util;

public class VersionUtil {
	
	public static final String REGEX_MAIN_VERSION = "(\\d+\\.)*\\d+";

	public static boolean hasNewVersion(String current, String net) {
		if (current == null || net == null || !current.matches(REGEX_MAIN_VERSION) || !net.matches(REGEX_MAIN_VERSION)) {
			return false;
		}
		String[] cs = current.split("\\.");
		String[] ns = net.split("\\.");
		
		// Only shared leading segments count, compared as numbers: 1.9 against 1.10 gives true,
		// 1.2 against 1.2.1 gives false.
		int len = cs.length > ns.length ? ns.length : cs.length;
		long c, n;
		for (int i = 0; i < len; i++) {
			c = Long.valueOf(cs[i]);
			n = Long.valueOf(ns[i]);
			if (n == c) {
				continue;
			}
			return n > c;
		}

		return false;
	}
}
