/*
 * Builds the locator for a client id: 0 gives GpsLocator, 1 BaiduLocator and 2 NetworkLocator,
 * each given that same id; any other id returns null.
 */
package com.talnodex.location.locators;

class LocatorFactory
{
    public static Locator createLocator(int clientId)
    {
        Locator locator = null;
        switch(clientId)
        {
            case 0:
                locator = new GpsLocator(0);
                break;
            case 1:
                locator = new BaiduLocator(1);
                break;
            case 2:
                locator = new NetworkLocator(2);
                break;
        }
        return locator;
    }
}
