/*
 * Holds fixed settings for the carrier ring-back service. Because the constructor is private, it
 * builds configurations only through three static factories. Each factory fills the same four
 * package-private fields. createDefault and createAlternate differ only in product code.
 * createVideo uses the second app and SP codes and adds a video flag to the base URL.
 */
package com.soldaren.util.ctcc;

public class CtccConfig {

  public static final String APP_ID_1 = "YOUR_APP_ID_1";
  public static final String SP_CODE_1 = "YOUR_SP_CODE_1";
  public static final String PRODUCT_ID_1 = "90213828";
  public static final String ORDER_CODE_1 = "135000000000000214309";

  public static final String APP_ID_2 = "YOUR_APP_ID_2";
  public static final String SP_CODE_2 = "YOUR_SP_CODE_2";
  public static final String PRODUCT_ID_2 = "90213829";
  public static final String ORDER_CODE_2 = "135999999999999000019";

  public static final String ORDER_CODE_3 = "135999999999999000046";

  public static final String BASE_URL = "http://mm.ringapp.example/ct/ct_v1.php?";
  private static final String HOST = "api.118100.cn";
  public static final String SIGN_ALGORITHM = "HmacSHA1";
  public static final String XML_SUFFIX = ".xml";
  public static final String JSON_SUFFIX = ".json";

  private CtccConfig() {
  }

  String baseUrl;
  String spCode;
  String appId;
  String productCode;

  public static CtccConfig createDefault() {
    CtccConfig config = new CtccConfig();
    config.baseUrl = BASE_URL;
    config.spCode = SP_CODE_1;
    config.appId = APP_ID_1;
    config.productCode = ORDER_CODE_1;
    return config;
  }

  public static CtccConfig createAlternate() {
    CtccConfig config = new CtccConfig();
    config.baseUrl = BASE_URL;
    config.spCode = SP_CODE_1;
    config.appId = APP_ID_1;
    config.productCode = ORDER_CODE_2;
    return config;
  }

  public static CtccConfig createVideo() {
    CtccConfig config = new CtccConfig();
    // BASE_URL ends with '?', so appending "video=1&" leaves the query string open for more
    // parameters to be joined after the flag.
    config.baseUrl = BASE_URL + "video=1&";
    config.spCode = SP_CODE_2;
    config.appId = APP_ID_2;
    config.productCode = ORDER_CODE_3;
    return config;
  }
}
