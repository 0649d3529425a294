/*
 * Drops every char outside the XML 1.0 character ranges, so the text can be placed in an XML
 * document.
 */
package com.talnodex.util;

/**
 * 去掉文本中的表情符号（BMP 以外的字符及 XML 不允许的控制字符），以便按 XML 解析
 */
public class EmojiFilter {

	public static String filterEmoji(String source) {
		if (source == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(source.length());
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			// Surrogates 0xD800 to 0xDFFF fail this test, so both halves of an emoji are dropped.
			boolean xmlChar = c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
					|| (c >= 0xE000 && c <= 0xFFFD);
			if (xmlChar) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
