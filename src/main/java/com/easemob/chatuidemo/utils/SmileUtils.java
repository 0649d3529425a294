/*
 * Builds a fixed map from emoticon codes to drawable names once, in a static block. getSmiledText
 * then wraps the text in a Spannable and, for each code with an existing drawable, puts an
 * ImageSpan over every literal occurrence.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情工具: turns the emoticon codes of a chat text ("[):]" ...) into the emoticon images
 * ee_1 ... ee_35 of the app's drawables. A code whose image the app does not hold stays text.
 */
public class SmileUtils {

	private static final String[] CODES = {"[):]", "[:D]", "[;)]", "[:-o]", "[:p]", "[(H)]", "[:@]", "[:s]",
			"[:$]", "[:(]", "[:'(]", "[:|]", "[(a)]", "[8o|]", "[8-|]", "[+o(]", "[<o)]", "[|-)]", "[*-)]",
			"[:-#]", "[:-*]", "[^o)]", "[8-)]", "[(|)]", "[(u)]", "[(S)]", "[(*)]", "[(#)]", "[(R)]", "[({)]",
			"[(})]", "[(k)]", "[(F)]", "[(W)]", "[(D)]"};

	/**
	 * LinkedHashMap keeps the CODES order, so codes are matched in that order.
	 */
	private static final Map<String, String> EMOTICONS = new LinkedHashMap<String, String>();

	static {
		for (int i = 0; i < CODES.length; i++) {
			// Position decides the name: index i becomes "ee_" + (i + 1), so "[):]" maps to ee_1
			// and "[:D]" to ee_2.
			EMOTICONS.put(CODES[i], "ee_" + (i + 1));
		}
	}

	public static Spannable getSmiledText(Context context, CharSequence text) {
		// A null text yields an empty Spannable.
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
		for (Map.Entry<String, String> entry : EMOTICONS.entrySet()) {
			int resId = context.getResources().getIdentifier(entry.getValue(), "drawable", context.getPackageName());
			// getIdentifier returns 0 for a missing drawable, so that code is left as plain text.
			if (resId == 0) {
				continue;
			}
			// Pattern.quote makes the brackets and parentheses literal rather than regex syntax.
			Matcher matcher = Pattern.compile(Pattern.quote(entry.getKey())).matcher(spannable);
			while (matcher.find()) {
				spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
