package fi.brataza.androidapp.google;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fi.discoverhelsinki.androidapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "discoverhelsinkig";
  public static final int VERSION_CODE = 218;
  public static final String VERSION_NAME = "2.0";
}
