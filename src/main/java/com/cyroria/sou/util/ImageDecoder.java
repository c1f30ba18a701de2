/*
 * Decodes image bytes on a single background thread and caches them in DrawableCache. enqueue
 * starts the thread on first use, adds requests to a static queue and notifies waiters on it.
 * decode caches the drawable under key plus sequence and schedules one message 210 on the handler.
 * stop drops queued requests and waits for the thread to end, after which start or enqueue can
 * create a new thread.
 */
package com.cyroria.sou.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import com.cyroria.sou.ActivitySearchResult;

import java.util.ArrayList;

public class ImageDecoder {

    private static final String TAG               = ImageDecoder.class.getSimpleName();
    /**
     * Shared by every instance and guarded by its own monitor, which enqueue and stop also use for
     * notifyAll.
     */
    static final ArrayList<ImageRequest>  queue = new ArrayList<ImageRequest>();
    boolean                     stopped;
    Handler                     handler;
    private Context             context;
    private Thread              thread            = null;

    public ImageDecoder(Context context) {
        this.context = context;
        // handler is set only when the context is an ActivitySearchResult.
        if (this.context instanceof ActivitySearchResult) {
            handler = ((ActivitySearchResult)this.context).getHandler();
        }
    }

    /**
     * 解码图片并放入缓存，然后延迟100毫秒通知handler刷新
     */
    final void decode(byte[] data, int sequence, String key) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            if (key != null) {
                // The cache key is key followed by sequence; for example, "icon" and 3 give
                // "icon3".
                DrawableCache.getInstance().put(key + sequence, drawable);
            }
        }
        System.gc();
        // Removing a pending 210 before posting a new one makes a burst of decodes less than 100
        // ms apart end in one message.
        handler.removeMessages(210);
        handler.sendMessageDelayed(handler.obtainMessage(210), 100L);
    }

    /**
     * 将要解码的请求放进队列
     */
    public final void enqueue(byte[] data, int sequence, String key) {
        // Null data is ignored before the thread is started.
        if (data == null) {
            return;
        }
        if (thread == null) {
            start();
        }
        ImageRequest request = new ImageRequest(data, sequence, key);
        synchronized (queue) {
            if (!queue.contains(request)) {
                queue.add(request);
                queue.notifyAll();
            }
        }
    }

    public final void start() {
        stopped = false;
        if (thread == null) {
            thread = new Thread(new QueueWorker(this));
            thread.setName("image-decoder");
            thread.start();
        }
    }

    /**
     * Clears pending work and wakes the worker, then blocks the caller until the thread ends. The
     * dropped icons are marked not loaded, so they are asked for again when shown.
     */
    public final void stop() {
        stopped = true;

        synchronized (queue) {
            for (ImageRequest request : queue)
                DrawableCache.getInstance().get(request.key + request.sequence).loaded = false;
            queue.clear();
            queue.notifyAll();
        }

        if (thread != null) {
            try {
                thread.join();
                // thread is cleared only when join returns normally; after an interrupted join the
                // old reference stays, and start then creates no new thread.
                thread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
