package br.com.zenlalor.bhftrackersimpleversion;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
