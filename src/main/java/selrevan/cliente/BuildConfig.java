package selrevan.cliente;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "air.com.web2mil.trucoArgentino";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "truco_arGoogle";
  public static final int VERSION_CODE = 6019017;
  public static final String VERSION_NAME = "6.19.17";
  public static final String FLAVOR_game = "truco_ar";
  public static final String FLAVOR_platform = "google";
}
