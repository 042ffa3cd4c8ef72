package br.com.lanvonix.now;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TIME = "08/07/2019 12:33:24";
  public static final String APPLICATION_ID = "br.com.lanvonix.now";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod_ProdAPI_";
  public static final int VERSION_CODE = 9020201;
  public static final String VERSION_NAME = "9.02.2";
  // Fields from product flavor: prod
  public static final String FLAVOR_FLAVOR = "prod";
  // Fields from product flavor: ProdAPI
  public static final String FLAVOR_API = "_ProdAPI_";
  public static final boolean CrashlyticsDisabled = Boolean.parseBoolean("false");
  // Fields from build type: release
  public static final String VERIMETRIX_DASHBOARD_SERVER = "https://vrt.drm-tenant.example/vrt";
  public static final String VERIMETRIX_DRM_SERVER = "https://proxy.drm-tenant.example/multirights/widevine?deviceId=";
  public static final String CAST_APP_ID = "CAST_APP_ID_PLACEHOLDER";
  public static final String DISPLAYABLE_VERSION_NAME = "9.02.2 (1)";
}
