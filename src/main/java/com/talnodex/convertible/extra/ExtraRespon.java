/*
 * Callback receiving the column maps, an error flag, a count and a code string.
 */
package com.talnodex.convertible.extra;

import java.util.List;
import java.util.Map;

public interface ExtraRespon {

    void onExtraResponse(List<Map> extraMap, boolean error, int type, String value);
}
