/*
 * One of the six request threads. After start, init gives it an AppHttpClient and puts a
 * WorkerHandler on its Looper into the manager's workerHandlers slot, which is how the dispatcher
 * reaches it.
 */
package com.cyroria.sou.request;

import android.os.HandlerThread;

import org.apache.http.client.HttpClient;

final class WorkerThread extends HandlerThread {

  final RequestManager manager;
  /**
   * Also this worker's bit position in busyMask.
   */
  int index;
  HttpClient httpClient;
  
  public WorkerThread(RequestManager manager, int index) {
    super("worker" + index);
    this.manager = manager;
    this.index = index;
  }

  public final void init() {
    httpClient = new AppHttpClient(manager.context);
    manager.workerHandlers[index] = new WorkerHandler(this, this.getLooper());
  }
}
