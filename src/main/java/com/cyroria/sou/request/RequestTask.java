package com.cyroria.sou.request;

import android.os.Handler;

import java.util.List;

/**
 * Travels from RequestManager through the dispatcher to a worker and back to the callback; result
 * holds the reply, and retryCount counts the remaining one-second retries.
 */
public final class RequestTask {
  public int type;
  public int code;
  public int extra;
  public String url;
  public List params;
  public int retryCount = 3;
  public Handler callback;
  public Object result;
}
