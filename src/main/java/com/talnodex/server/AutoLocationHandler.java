/*
 * Empty server-package class with no fields, constructors or methods.
 */
package com.talnodex.server;

public class AutoLocationHandler {

}
