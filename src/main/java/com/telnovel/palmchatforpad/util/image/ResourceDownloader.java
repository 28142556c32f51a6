/*
 * Downloads queued image workers one at a time. download() records a worker's URL, queues the
 * worker and submits a task that drains the queue on a single pool thread. urlMap holds the lock
 * for the queue and the set of URLs in flight, so a URL is accepted again only after removeUrl
 * clears it.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;

import com.telnovel.palmchatforpad.log.PalmchatLogUtils;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p>Description:Download picture resources</p>
 */
public class ResourceDownloader {
    public static final int DOWNLOAD_FINISHED = 999;
    private static final String TAG = "ResourceDownloader";
    public static ResourceDownloader singleton = new ResourceDownloader();

    private Map<String, String> urlMap = new ConcurrentHashMap<String, String>();
    private ThreadPoolExecutor executorService;
    private LinkedList<DownloadWorker<Bitmap>> queue;

    private boolean isExecution;

    private ResourceDownloader() {
        // With zero core threads and at most one thread, queued workers run strictly in order; the
        // thread ends after 60 idle seconds, and at most 64 waiting tasks fit before submit is
        // rejected.
        executorService = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(64));
        queue = new LinkedList<DownloadWorker<Bitmap>>();
    }

    public void download(DownloadWorker<Bitmap> worker) {
        try {
            synchronized (urlMap) {
                String url = worker.getUrl();
                // Each URL is queued only once until it is removed again
                if (!urlMap.containsKey(url)) {
                    urlMap.put(url, url);
                    queue.offer(worker);
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            execution();
                        }
                    });

                }
            }
        } catch (RejectedExecutionException e) {
            // A rejected submit still leaves the worker queued and its URL recorded, so it runs
            // only when another task's drain reaches it.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void execution() {
        if (!isExecution && !queueIsEmpty()) {
            isExecution = true;
            DownloadWorker<Bitmap> worker;
            synchronized (urlMap) {
                worker = queue.poll();
            }
            if (worker != null) {
                worker.download();
            }
            isExecution = false;
            // Recursing drains the rest of the queue within this task, so a later submitted task
            // may find the queue empty and return at once.
            execution();
        }
    }

    private boolean queueIsEmpty() {
        synchronized (urlMap) {
            return queue.isEmpty();
        }
    }

    public void removeUrl(String url) {
        synchronized (urlMap) {
            urlMap.remove(url);
        }

    }

    /**
     * Claims a URL without queueing anything: records it and returns true when absent, and returns
     * false when already claimed.
     */
    public boolean checkUrl(String url) {
        boolean success = false;
        if (urlMap.containsKey(url)) {
            PalmchatLogUtils.i(TAG, "checkUrl ------- URL already exist: " + url);
            success = false;
        } else {
            urlMap.put(url, url);
            PalmchatLogUtils.i(TAG, "checkUrl ------- add URL :" + url);
            success = true;
        }
        return success;
    }
}
