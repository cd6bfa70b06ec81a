package jp.galbera.s_ojisama1;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
