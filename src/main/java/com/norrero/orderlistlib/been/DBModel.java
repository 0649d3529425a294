/*
 * Declares an empty Serializable type with no fields or behaviour.
 */
package com.norrero.orderlistlib.been;

import java.io.Serializable;

public class DBModel implements Serializable {
}
