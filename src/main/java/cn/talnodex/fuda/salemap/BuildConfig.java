package cn.talnodex.fuda.salemap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "cn.talnodex.fuda.salemap";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "FlavorsSalesman";
  public static final int VERSION_CODE = 10060;
  public static final String VERSION_NAME = "1.0.6";
}
