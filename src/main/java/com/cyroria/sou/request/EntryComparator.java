package com.cyroria.sou.request;

import java.util.Comparator;

/**
 * Orders CacheEntry objects by lastModified, ascending. It returns only the sign of the long
 * difference, because casting that difference to int could change its sign.
 */
final class EntryComparator implements Comparator<Object> {
  private CacheScanner cacheScanner;
  
  EntryComparator(CacheScanner cs) {
    cacheScanner = cs;
  }
  
  @Override
  public final int compare(Object obj1, Object obj2) {
    long diff = ((CacheEntry)obj1).lastModified - ((CacheEntry)obj2).lastModified;
    if (diff > 0)
      return 1;
    if (diff < 0)
      return -1;
    return 0;
  }
}
