/*
 * Runs on the dispatcher thread and hands each incoming task to one of the six worker handlers,
 * using RequestManager.busyMask to find an idle one. When all six bits are set (63), the task is
 * re-sent to this handler one second later. Message 1234 carries no task: it is the timer posted
 * by flushQueue, and it sets queueState back to 0.
 */
package com.cyroria.sou.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class DispatchHandler extends Handler {
  private DispatcherThread dispatcher;
  DispatchHandler(DispatcherThread dt, Looper lp) {
    super(lp);
    dispatcher = dt;
  }
  
  @Override
  public final void handleMessage(Message msg) {
    DispatcherThread dt = dispatcher;
    if (msg.what == 1234) {
      synchronized (dt.manager.queue) {
        dt.manager.queueState = Integer.valueOf(0);
      }
    } else if (dt.manager.busyMask != 63) {
      int workerIndex = -1;
      for(int index = 0; index < 6; ++index) {
        // Claims the lowest free worker: with busyMask 5 (workers 0 and 2 busy) the loop stops at
        // index 1 and leaves the mask at 7.
        if ((dt.manager.busyMask & 1 << index) == 0) {
          synchronized (dt.manager) {
            dt.manager.busyMask |= (1 << index);
          }
          workerIndex = index;
          break;
        }
      }
     
      Message wMsg = Message.obtain();
      wMsg.obj = msg.obj;
      dt.manager.workerHandlers[workerIndex].sendMessage(wMsg);
    } else {
      // All workers are busy; try again later.
      Message delayedMsg = Message.obtain();
      delayedMsg.obj = msg.obj;
      dt.manager.dispatchHandler.sendMessageDelayed(delayedMsg, 1000);
    }
  }
}
