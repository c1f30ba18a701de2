/*
 * Background thread that lists the .meta files in the cache directory, records each one with its
 * modification time, sorts them oldest first and assigns the sorted list to the CacheStore's
 * entries field. The store's current field is overwritten for every file as the scan proceeds.
 * When listFiles returns null, entries is left as it was.
 */
package com.cyroria.sou.request;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class CacheScanner extends Thread {
  private CacheStore cacheStore;
  
  CacheScanner(CacheStore cacheStore) {
    this.cacheStore = cacheStore;
  }
  
  @Override
  public final void run() {
    long start = System.currentTimeMillis();
    
    File cacheDir = new File(CacheStore.cacheDir);
    List<CacheEntry> list = new ArrayList<CacheEntry>();
    File[] metas = cacheDir.listFiles(CacheStore.suffixFilter(".meta"));
    if (metas != null) {
      for (int index = 0; index < metas.length; ++index) {
        cacheStore.current = new CacheEntry(cacheStore);
        cacheStore.current.meta = metas[index];
        cacheStore.current.lastModified = metas[index].lastModified();
        list.add(cacheStore.current);
        // Pause now and then so the scan does not hog the device.
        if (index % 100 == 0) {
          try {
            Thread.sleep(250);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
      // Ascending by lastModified, so the oldest metadata file comes first.
      Collections.sort(list, new EntryComparator(this));
      cacheStore.entries = list;
      Log.e("time", "usetime:" + (System.currentTimeMillis() - start) + "ms");
    }
  }
}
