/*
 * Chooses an ExtraFunc for an item id, with or without a caller-supplied column list.
 */
package com.talnodex.convertible.extra;

import android.content.Context;

import java.util.List;

public interface ExtraType {

    ExtraFunc getExtraFunc(String itemId, String attrCode, Context context);

    ExtraFunc getExtraFunc(String itemId, String attrCode, List<String> colums, Context context);
}
