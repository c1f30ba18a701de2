/*
 * Runs one RequestTask on a worker thread and routes the outcome. The request depends on the task
 * type: type 1 is a gzip-accepting form POST, type 3 a form POST, and anything else a GET. It runs
 * on the worker's HttpClient, and the outcome is stored in task.result. Success sends what 1 with
 * the task to the callback. Failure is retried through the dispatcher while retries remain, after
 * which RequestManager.queueState decides what happens. Every path ends by clearing this worker's
 * bit in busyMask.
 */
package com.cyroria.sou.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyroria.sou.HttpServiceSupportForActivity;
import com.cyroria.sou.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

final class WorkerHandler extends Handler {
  private WorkerThread worker;
  
  WorkerHandler(WorkerThread workerThread, Looper lp) {
    super(lp);
    this.worker = workerThread;
  }
  
  @Override
  public final void handleMessage(Message msg) {
    // A message without a task skips all work but still falls through to clear the busy bit.
    if (msg != null && msg.obj != null) {
      try {
        boolean failed = false;
        RequestTask task = (RequestTask)msg.obj;
        // A blank or null URL produces no request, no callback and no retry; the task simply ends.
        if (task.url != null && task.url.trim().length() != 0) {
          HttpUriRequest request = null;
          if (task.type == 1) {
            HttpPost post = new HttpPost(task.url);
            // Only type 1 asks for gzip, and only its reply body is read below.
            post.addHeader("Accept-Encoding", "gzip");
            try {
              post.setEntity(new UrlEncodedFormEntity(task.params, "utf-8"));
              request = post;
            }
            catch (UnsupportedEncodingException e) {
              failed = true;
            }
          } else if (task.type == 3) {
            HttpPost post = new HttpPost(task.url);
            try {
              post.setEntity(new UrlEncodedFormEntity(task.params, "utf-8"));
              request = post;
            } catch (UnsupportedEncodingException e) {
              failed = true;
            }
          } else {
            HttpGet get = new HttpGet(task.url);
            request = get;
          }
          
          // Called before every execution, for each task type.
          NetworkUtil.configureClient(worker.manager.context, worker.httpClient);
          
          if (!failed && task.type == 1) {
            try {
              StringBuffer sb = new StringBuffer();
              HttpResponse response = worker.httpClient.execute(request);
              String isZip = "";
              Header zipHeader = response.getFirstHeader("Content-Encoding");
              if (zipHeader != null) {
                isZip = zipHeader.getValue();
              }
              InputStreamReader streamReader = null;
              // A gzip body is unzipped and decoded with the platform default charset; any other
              // body is decoded as UTF-8.
              if (isZip.equals("gzip")) {
                streamReader = new InputStreamReader(new GZIPInputStream(response.getEntity().getContent()));
              } else {
                streamReader = new InputStreamReader(response.getEntity().getContent(), "utf-8");
              }
              
              // Reads 1024 chars at a time until end of stream, so a 2500-char reply needs three
              // reads.
              char[] tmp = new char[1024];
              int l;
              while ((l = streamReader.read(tmp, 0, tmp.length)) != -1) {
                sb.append(tmp, 0, l);
              }
              task.result = sb.toString();
              streamReader.close();
            } catch (ClientProtocolException e) {
              failed = true;
            } catch (IOException e) {
              failed = true;
            }
          } else if (!failed && task.type == 3) {
            try {
              HttpResponse response = worker.httpClient.execute(request);
              // The result is 1 only for HTTP 200 and 0 otherwise; the body is never read, and any
              // status that arrives counts as a success for the routing below.
              task.result = 0;
              if (response != null) {
                StatusLine statusLine = response.getStatusLine();
                if ((statusLine != null) && (statusLine.getStatusCode() == 200))
                  task.result = 1;
              }
            } catch (ClientProtocolException e) {
              failed = true;
            } catch (IOException e) {
              failed = true;
            }         
          } else if (!failed && task.type == 2) {
            try {
              // The URL, the worker's client and the prepared GET are all passed to the cache
              // store.
              task.result = worker.manager.cache.fetch(task.url, worker.httpClient, request);
            } catch (ClientProtocolException e) {
              failed = true;
            } catch (IOException e) {
              failed = true;
            }
          } else if (failed || task.type != 4) {
            // Type 4 succeeds without executing a request; any other unhandled case fails.
            failed = true;
          }
          
          // With stopped set, nothing is reported, retried or queued, and the task is dropped.
          if (!HttpServiceSupportForActivity.stopped) {
            if (!failed) {
              if (task.callback != null) {
                task.callback.sendMessage(task.callback.obtainMessage(1, task));
              }
            } else if (task.retryCount > 0) {
              task.retryCount--;
              if (!HttpServiceSupportForActivity.stopped) {
                Message msgRetry = Message.obtain();
                msgRetry.obj = task;
                worker.manager.dispatchHandler.sendMessageDelayed(msgRetry, 1000);
              }
            } else if (task.callback != null) {
              synchronized (worker.manager.queue) {
                // State 0 and state 1 both park the task and notify the callback; state 0 also
                // moves the state to 1.
                if (worker.manager.queueState == 0) {
                  worker.manager.queueState = 1;
                  worker.manager.queue.add(task);
                  // The what-0 message carries the task type as its obj, not the task itself.
                  task.callback.sendMessage(task.callback.obtainMessage(0, task.type));
                }
                else if (worker.manager.queueState == 1) {
                  worker.manager.queue.add(task);
                  task.callback.sendMessage(task.callback.obtainMessage(0, task.type));
                } else  if (!HttpServiceSupportForActivity.stopped) {
                  // State 2, set by flushQueue, re-sends the task after three seconds instead of
                  // parking it.
                  Message delayedMsg = Message.obtain();
                  delayedMsg.obj = task;
                  worker.manager.dispatchHandler.sendMessageDelayed(delayedMsg, 3000);
                }
              }             
            }
          }
        }
      } catch(Exception e) {
        // Any other exception is only printed; the task gets no callback and no retry.
        e.printStackTrace();
      }
    }
    
    // Mark this worker as free again, also after an exception. The dispatcher sets bits under the
    // same lock.
    synchronized (worker.manager) {
      // ANDs the mask with the complement of this worker's bit, so for index 2 the mask is ANDed
      // with ~0b100 and only bit 2 is cleared.
      worker.manager.busyMask &= (1 << worker.index) ^ 0xFFFFFFFF;
    }
  }
}
