/*
 * Declares an empty class with no fields or methods.
 */
package com.talnodex.userdefined.upgrade;

public class UpgradeTools {
}
