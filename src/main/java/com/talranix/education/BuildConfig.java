package com.talranix.education;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
