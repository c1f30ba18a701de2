package com.cyroria.sou.request;

import android.os.HandlerThread;

/**
 * The single dispatcher HandlerThread; it gives DispatchHandler access to the RequestManager it
 * serves.
 */
final class DispatcherThread extends HandlerThread {
  final RequestManager manager;
  public DispatcherThread(RequestManager manager) {
    super("dispatcher");
    this.manager = manager;
  }
}
