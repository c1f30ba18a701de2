package com.cyroria.sou.request;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts directory entries whose name ends with the given suffix, compared case-sensitively by
 * String.endsWith.
 */
final class SuffixFilter implements FilenameFilter {

  private String suffix;
  SuffixFilter(String suffix) {
    this.suffix = suffix;
  }
  
  @Override
  public final boolean accept(File dir, String filename) {
    return filename.endsWith(suffix);
  }

}
