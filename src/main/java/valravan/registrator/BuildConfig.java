package valravan.registrator;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
