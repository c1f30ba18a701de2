/*
 * Worker loop that takes `ImageRequest` objects oldest first from the static `ImageDecoder.queue`
 * and passes each to its decoder's `decode`. It waits on the queue while it is empty, so producers
 * must call notify on the same queue after adding. The `stopped` flag is checked only between
 * requests, so a waiting worker stops only after being woken.
 */
package com.cyroria.sou.util;

final class QueueWorker implements Runnable
{
    private ImageDecoder owner;

    QueueWorker(ImageDecoder decoder)
    {
        owner = decoder;
    }

    @Override
    public final void run()
    {
        while (!this.owner.stopped)
        {
            ImageRequest request;
            synchronized (ImageDecoder.queue)
            {
                if (ImageDecoder.queue.isEmpty())
                {
                    try
                    {
                        ImageDecoder.queue.wait();
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    // After waking, the loop re-checks both `stopped` and emptiness, which covers
                    // spurious wakeups and other workers taking the item first.
                    continue;
                }
                request = (ImageRequest) ImageDecoder.queue.remove(0);
            }
            // The request is handled outside the lock so producers are not blocked.
            this.owner.decode(request.data, request.sequence, request.key);
        }
    }
}
