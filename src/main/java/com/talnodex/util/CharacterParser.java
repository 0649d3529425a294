/*
 * Turns Chinese text into pinyin through one ICU transliterator held by a lazily created
 * singleton; both public methods leave ASCII unchanged and return an empty string for null.
 */
package com.talnodex.util;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音（交给 ICU 的 Han-Latin 转写）。非汉字原样保留。
 */
public class CharacterParser {
	private static CharacterParser instance;

	private final Transliterator transliterator;

	private CharacterParser() {
		// The chain romanizes Han, strips tone marks to plain ASCII and lowercases, so 张 becomes
		// zhang.
		transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	private synchronized String spell(String ch) {
		// Spaces the transliterator may put between syllables are removed so the pinyin joins
		// directly.
		return transliterator.transliterate(ch).replace(" ", "");
	}

	/**
	 * 整个词的拼音，如 "张三" 为 "zhangsan"
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			sb.append(c < 128 ? String.valueOf(c) : spell(String.valueOf(c)));
		}
		return sb.toString();
	}

	/**
	 * 每个字拼音的首字母，如 "张三" 为 "zs"
	 */
	public String getInitials(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String py = c < 128 ? String.valueOf(c) : spell(String.valueOf(c));
			// A character that transliterates to nothing adds no initial, so the result can be
			// shorter than the input.
			if (py.length() > 0) {
				sb.append(py.charAt(0));
			}
		}
		return sb.toString();
	}
}
