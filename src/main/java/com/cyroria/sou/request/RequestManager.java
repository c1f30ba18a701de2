/*
 * Owns the request pipeline. The constructor starts six worker threads and one dispatcher thread,
 * each with its own Looper, and each post method wraps its arguments in a RequestTask and sends it
 * to the dispatcher. Type 1 is a form POST whose reply text is returned, type 2 a GET served
 * through the CacheStore, and type 3 a POST that only checks the status. Tasks whose retries run
 * out are parked in queue until flushQueue re-dispatches them.
 */
package com.cyroria.sou.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyroria.sou.HttpServiceSupportForActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class RequestManager {
  private static final String TAG = RequestManager.class.getSimpleName();

  private static RequestManager instance = null;
  
  private static String backupUrl;
  public static String baseUrl;
  
  Context context;
  
  /**
   * Holds tasks whose retries are used up; every access, here and in WorkerHandler, is
   * synchronized on this queue object.
   */
  Queue queue = new LinkedList<RequestTask>();
  
  // 0: idle, 1: failed tasks are being collected, 2: collected tasks were flushed
  Integer queueState = Integer.valueOf(0);
  
  // One bit per worker that is currently handling a task.
  int busyMask = 0;
  
  /**
   * Filled in by each WorkerThread.init; slot i belongs to bit i of busyMask.
   */
  Handler[] workerHandlers = new Handler[6];
  Handler dispatchHandler;
  CacheStore cache;
  
  private RequestManager(Context ctx) {
    this.context = ctx;
    initUrls();
    
    // start must come before init, because init calls getLooper, which waits until the thread has
    // created its Looper.
    for (int i = 0; i < workerHandlers.length; ++i) {
      WorkerThread wt = new WorkerThread(this, i);
      wt.setDaemon(true);
      wt.start();
      wt.init();
    }
    
    DispatcherThread dThread = new DispatcherThread(this);
    dThread.setDaemon(true);
    dThread.start();
    // The same order holds here: the dispatcher's Looper exists only after start.
    dThread.manager.dispatchHandler = new DispatchHandler(dThread, dThread.getLooper());
    
    cache = new CacheStore();
  }
  
  /**
   * Run from the constructor; sets the static primary and backup URLs that the post methods copy
   * into each new task.
   */
  public static void initUrls() {
    baseUrl = "http://primary.example/search/api";
    backupUrl = "http://secondary.example/search/api";
  }
  
  public static synchronized RequestManager getInstance(Context context) {
    if (instance == null) {
      instance = new RequestManager(context);
    }
    return instance;
  }

  /**
   * While stopped is set, the task is dropped silently: it neither runs nor reaches a callback.
   */
  private void dispatch(RequestTask rt) {
    if (HttpServiceSupportForActivity.stopped) {
      return;
    }
    
    Message msg = Message.obtain();
    msg.obj = rt;
    this.dispatchHandler.sendMessage(msg);
  }
  
  public final void postSearch(List params, int requestCode, Handler callback) {
    RequestTask rt = new RequestTask();
    rt.type = 1;
    rt.code = requestCode;
    rt.url = baseUrl;
    rt.params = params;
    rt.callback = callback;
    dispatch(rt);
  }
  
  /**
   * The task code is always 501; appId travels in extra so the reply can be matched to its app.
   */
  public final void postDetail(List params, int appId, Handler callback) { 
    RequestTask rt = new RequestTask();
    rt.type = 1;
    rt.code = 501;
    rt.extra = appId;
    rt.url = baseUrl;
    rt.params = params;
    rt.callback = callback;
    dispatch(rt);
  }
  
  public final void postSearchBackup(List params, int requestCode, Handler callback) { 
    RequestTask rt = new RequestTask();
    rt.type = 1;
    rt.code = requestCode;
    rt.url = backupUrl;
    rt.params = params;
    rt.callback = callback;
    dispatch(rt);
  }
  
  /**
   * Type 2 with no params; WorkerHandler hands it to the cache store.
   */
  public final void get(String url, int requestCode, int extra, Handler callback) {
    RequestTask rt = new RequestTask();
    rt.type = 2;
    rt.code = requestCode;
    rt.extra = extra;
    rt.url = url;
    rt.params = null;
    rt.callback = callback;
    dispatch(rt);
  }

  /**
   * No callback, and the code is left at 0; a type 3 task's result records only whether the status
   * was 200.
   */
  public final void postReport(List params) {
    RequestTask rt = new RequestTask();
    rt.type = 3;
    rt.url = baseUrl;
    rt.params = params;
    dispatch(rt);
  }

  /**
   * Drains the queue back to the dispatcher and sets state 2, so failures in the next ten seconds
   * are re-sent after 3 s instead of being parked; the 1234 message then returns the state to 0.
   */
  public final void flushQueue() {
    RequestTask rt = null;
    synchronized (queue) {
      do {
        rt = (RequestTask)queue.poll();
        if (rt == null)
          break;
        dispatch(rt);
      }
      while (true);
      queueState = Integer.valueOf(2);
    }
    // Reopen the failure queue after a delay.
    Message msg = Message.obtain();
    msg.what = 1234;
    msg.obj = null;
    dispatchHandler.sendMessageDelayed(msg, 10000L);
  }
}
