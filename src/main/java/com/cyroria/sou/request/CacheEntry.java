/*
 * Pairs one cache metadata file with its modification time, as collected by CacheScanner and
 * ordered by EntryComparator.
 */
package com.cyroria.sou.request;

import java.io.File;

final class CacheEntry {
  File meta;
  long lastModified;
  private CacheStore cache;
  
  CacheEntry(CacheStore cacheStore) {
    this.cache = cacheStore;
  }
}
