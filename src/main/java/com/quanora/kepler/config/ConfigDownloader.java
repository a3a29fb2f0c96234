/*
 * Fetches config JSON files asynchronously in two stages, first the local response cache and then
 * the network, and hands each result to the request's callback on the main thread. Every in-flight
 * request is tracked in pendingRequests under a key of URI plus caller tag, so a repeat for the
 * same key reuses queued work and cancel or prioritize calls can find it. A cache-read item either
 * answers or re-enqueues the key for download. A download answers, or on a redirect records the
 * new location and restarts with a cache read of that URI.
 */
package com.quanora.kepler.config;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.quanora.kepler.exception.KeplerException;
import com.quanora.kepler.internal.ServerProtocol;
import com.quanora.kepler.internal.UrlRedirectCache;
import com.quanora.kepler.internal.Utility;
import com.quanora.kepler.internal.WorkQueue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置文件下载器
 */

public class ConfigDownloader {

    /**
     * At most eight network downloads and two cache reads run at the same time, each kind in its
     * own WorkQueue.
     */
    private static final int DOWNLOAD_QUEUE_MAX_CONCURRENT = 8;
    private static final int CACHE_READ_QUEUE_MAX_CONCURRENT = 2;

    private static WorkQueue downloadQueue = new WorkQueue(DOWNLOAD_QUEUE_MAX_CONCURRENT);
    private static WorkQueue cacheReadQueue = new WorkQueue(CACHE_READ_QUEUE_MAX_CONCURRENT);
    /**
     * Holds one context per key for whichever stage currently owns it, and every access
     * synchronizes on the map itself. An entry is removed when a stage ends and re-added when the
     * next stage is enqueued.
     */
    private static final Map<RequestKey, DownloaderContext> pendingRequests =
            new HashMap<RequestKey, DownloaderContext>();

    private static Handler handler;

    /**
     * 异步下载配置文件
     */
    public static void downloadAsync(ConfigRequest request) {
        if (request == null) {
            return;
        }

        // 取得配置文件的地址，作为下载任务的唯一性
        RequestKey key = new RequestKey(request.getConfigUri(), request.getCallerTag());

        // synchronized安全队列配置
        synchronized (pendingRequests) {
            // 检测是否队列中已经提交过该下载地址的任务
            DownloaderContext downloaderContext = pendingRequests.get(key);
            // The newer request replaces the stored one, so only its callback will be called.
            // Clearing isCancelled revives a request that was flagged as cancelled while already
            // running.
            if (downloaderContext != null) {
                // 重置了状态，将任务移到队列头部
                downloaderContext.request = request;
                downloaderContext.isCancelled = false;
                // 将队里的任务移动到头部，等待处理
                downloaderContext.workItem.moveToFront();
            } else {
                // 队列中没有提交过下载任务，开始从缓存中读取
                enqueueCacheRead(request, key, request.isCachedRedirectAllowed());
            }
        }
    }

    /**
     * 取消提交的某个配置文件下载请求
     */
    public static boolean cancelRequest(ConfigRequest originRequest) {
        RequestKey key = new RequestKey(originRequest.getConfigUri(), originRequest.getCallerTag());
        synchronized (pendingRequests) {
            // 调度队列中查找这个下载任务
            DownloaderContext downloaderContext = pendingRequests.get(key);
            boolean cancelled = false;
            if (downloaderContext != null) {
                // 如果任务还未开始执行，可以直接取消
                if (downloaderContext.workItem.cancel()) {
                    // 从调度队列中移除
                    pendingRequests.remove(key);
                } else {
                    // 任务已在执行，无法移除，只能标记取消，不再回调
                    downloaderContext.isCancelled = true;
                }
                // True whenever the key was found, whether its item was removed or only flagged.
                // False means nothing was pending for that key.
                cancelled = true;
            }
            return cancelled;
        }
    }

    /**
     * 将下载任务移动到某个队列头部
     */
    public static void prioritizeRequest(ConfigRequest originRequest) {
        RequestKey key = new RequestKey(originRequest.getConfigUri(), originRequest.getCallerTag());
        synchronized (pendingRequests) {
            DownloaderContext downloaderContext = pendingRequests.get(key);
            if (downloaderContext != null) {
                downloaderContext.workItem.moveToFront();
            }
        }
    }

    /**
     * 清除文件缓存和映射缓存
     */
    public static void clearCache() {
        ConfigResponseCache.clearCache();
        UrlRedirectCache.clearCache();
    }

    private static void enqueueCacheRead(ConfigRequest request, RequestKey key, boolean allowCachedRedirects) {
        enqueueRequest(request, key, cacheReadQueue,
                new CacheReadWorkItem(key, allowCachedRedirects));
    }

    private static void enqueueDownload(ConfigRequest request, RequestKey key) {
        enqueueRequest(request, key, downloadQueue, new DownloadConfigWorkItem(key));
    }

    /**
     * put replaces any existing context for the key, so each new stage starts with isCancelled
     * false. The work item is added while the lock is still held, so cancelRequest and
     * prioritizeRequest, which take the same lock, never see an entry without its item.
     */
    private static void enqueueRequest(ConfigRequest request, RequestKey key, WorkQueue workQueue, Runnable callback) {
        synchronized (pendingRequests) {
            DownloaderContext downloaderContext = new DownloaderContext();
            downloaderContext.request = request;
            // 放到正在执行的队列容器中
            pendingRequests.put(key, downloaderContext);
            // 设置调度项，和任务执行回调
            downloaderContext.workItem = workQueue.addActiveWorkItem(callback);
        }
    }

    /**
     * error and configObject can both be null, for example when a 200 body is not valid JSON. The
     * ConfigResponse is built inside the posted Runnable, so onCompleted always runs on the main
     * looper.
     */
    private static void issueResponse(RequestKey key, Exception error, JSONObject configObject, boolean isFromCache) {
        // 从调度队列中移除任务
        DownloaderContext context = removePendingRequest(key);
        // 如果还在正常调度队列中，下载完毕后，应该发送异步回调
        if (context != null && !context.isCancelled) {
            final ConfigRequest request = context.request;
            final ConfigRequest.Callback callback = request.getCallback();

            if (callback != null) {
                // 回到了主线程
                Handler handler = getHandler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ConfigResponse response = new ConfigResponse(request, error, isFromCache, configObject);
                        callback.onCompleted(response);
                    }
                });
            }
        }
    }

    /**
     * With allowCachedRedirects set, a cached redirect target is tried first, and isFromCache is
     * true only when that lookup yields a stream. Otherwise the original URI is looked up, and a
     * hit there still reports isFromCache as false.
     */
    private static void readFromCache(RequestKey key, boolean allowCachedRedirects) {
        InputStream cachedStream = null;
        boolean isFromCache = false;
        if (allowCachedRedirects) {
            // 查找缓存的重定向地址
            Uri redirectedUri = UrlRedirectCache.getRedirectedUri(key.uri);
            if (redirectedUri != null) {
                // 尝试读取本地的缓存文件
                cachedStream = ConfigResponseCache.getCachedConfigStream(redirectedUri);
                isFromCache = (cachedStream != null);
            }
        }

        // 如果没有缓存，就使用原地址
        if (!isFromCache) {
            cachedStream = ConfigResponseCache.getCachedConfigStream(key.uri);
        }

        JSONObject jsonObject = null;
        // A cached but unparseable file still ends the request. The response carries a null JSON
        // object and no error, and no download is attempted.
        if (cachedStream != null) {
            try {
                jsonObject = new JSONObject(Utility.readStreamToString(cachedStream));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Utility.closeQuietly(cachedStream);
            issueResponse(key, null, jsonObject, isFromCache);
        } else {
            // 缓存里面找不到，从网络上下载
            DownloaderContext downloaderContext = removePendingRequest(key);
            // 如果还在调度队列中
            if (downloaderContext != null && !downloaderContext.isCancelled) {
                // The download uses the request held in the removed context, so a replacement made
                // by downloadAsync during the cache read carries over to the network stage.
                enqueueDownload(downloaderContext.request, key);
            }
        }
    }

    private static void download(RequestKey key) {

        HttpURLConnection connection = null;
        InputStream stream = null;
        Exception exception = null;
        JSONObject jsonObject = null;
        boolean issueResponse = true;

        try {
            connection = ServerProtocol.safeHttpURLConnection(new URL(key.uri.toString()));
            // With automatic redirects turned off, a 301 or 302 shows up in the switch below
            // instead of being followed by HttpURLConnection.
            connection.setInstanceFollowRedirects(false);

            switch (connection.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    // 下载文件完成，存储到文件并获取到输入流
                    stream = ConfigResponseCache.interceptAndCacheConfigStream(connection);
                    // A JSONException leaves jsonObject null with no exception set, so the
                    // callback receives neither data nor an error.
                    try {
                        // 读取结果，转换成jsonObject
                        jsonObject = new JSONObject(Utility.readStreamToString(stream));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                    // With a location the original key gives no callback. The redirected key, which
                    // keeps the same tag, reports to the same request instead.
                    issueResponse = false; // For redirects, we will issue the callback on the request for the redirected-to url.
                    String redirectLocation = connection.getHeaderField("location");
                    if (!Utility.isNullOrEmpty(redirectLocation)) {
                        // 获取到重定向的地址，从缓存里面查找
                        Uri redirectUri = Uri.parse(redirectLocation);
                        // 存储重定向的地址
                        UrlRedirectCache.cacheUriRedirect(key.uri, redirectUri);
                        // 从调度队列中移除，如果未被取消，则按重定向地址重新读取缓存
                        DownloaderContext redirectDownloaderContext = removePendingRequest(key);
                        if (redirectDownloaderContext != null && !redirectDownloaderContext.isCancelled) {
                            RequestKey redirectReqKey = new RequestKey(redirectUri ,key.tag);
                            // Passing false means the new cache read checks only the redirect
                            // target's own cached file. It does not follow a further cached
                            // redirect for that URI.
                            enqueueCacheRead(redirectDownloaderContext.request, redirectReqKey, false);
                        }
                    } else {
                        // A redirect without a location becomes an ordinary failure callback on
                        // the original key.
                        issueResponse = true;
                        exception = new KeplerException("download config file fail");
                    }
                    break;
                default:
                    // Any other status becomes a KeplerException. Its message is the error body
                    // read in 128-char chunks, or a fixed text when there is no error stream.
                    stream = connection.getErrorStream();
                    StringBuilder errorStr = new StringBuilder();
                    if (null != stream) {
                        InputStreamReader reader = new InputStreamReader(stream);
                        char[] buffer = new char[128];
                        int count;
                        while ((count = reader.read(buffer, 0, buffer.length)) > 0) {
                            errorStr.append(buffer, 0, count);
                        }
                        Utility.closeQuietly(reader);
                    } else {
                        errorStr.append("download config file fail");
                    }
                    exception = new KeplerException(errorStr.toString());
                    break;
            }
        } catch (IOException e) {
            // Connection and read failures are reported as the IOException itself. The finally
            // block closes the stream and disconnects in every case.
            exception = e;
        } finally {
            Utility.closeQuietly(stream);
            Utility.disconnectQuietly(connection);
        }
        // False only after a redirect that had a location; in that case the redirected key answers
        // instead.
        if (issueResponse) {
            issueResponse(key, exception, jsonObject, false);
        }
    }

    /**
     * The method is synchronized, so concurrent worker threads create at most one Handler bound to
     * the main looper.
     */
    private static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }

    private static DownloaderContext removePendingRequest(RequestKey key) {
        synchronized(pendingRequests) {
            return pendingRequests.remove(key);
        }
    }

    /**
     * isCancelled is set when a running item can no longer be removed. issueResponse and
     * readFromCache then drop the result instead of calling back.
     */
    private static class DownloaderContext {
        ConfigRequest request;
        WorkQueue.WorkItem workItem;
        boolean isCancelled;
    }

    private static class RequestKey {
        Uri uri;
        Object tag;

        RequestKey(Uri uri, Object tag) {
            this.uri = uri;
            this.tag = tag;
        }

        private static final int HASH_SEED = 29;
        private static final int HASH_MULTIPLIER = 37;

        /**
         * Computes 37 * (37 * 29 + uri hash) + tag hash. For example, with both hashes 0 the
         * result is 37 * 1073 = 39701.
         */
        @Override
        public int hashCode() {
            int result = HASH_SEED;
            result = (HASH_MULTIPLIER * result) + uri.hashCode();
            result = (HASH_MULTIPLIER * result) + tag.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object o) {
            boolean isEqual = false;
            if ((o != null) && (o instanceof RequestKey)) {
                RequestKey compareTo = (RequestKey) o;
                // The uri is compared with equals, but tags match only when they are the same
                // object. Two requests with equal but distinct tag objects therefore get separate
                // entries.
                isEqual = uri.equals(compareTo.uri) && tag == compareTo.tag;
            }
            return isEqual;
        }
    }

    private static class CacheReadWorkItem implements Runnable {
        private RequestKey key;
        private boolean allowCachedRedirects;

        CacheReadWorkItem(RequestKey key, boolean allowCachedRedirects) {
            this.key = key;
            this.allowCachedRedirects = allowCachedRedirects;
        }

        @Override
        public void run() {
            // 从缓存中读取下载结果，如果没有缓存，提交到下载队列里面
            ConfigDownloader.readFromCache(key, allowCachedRedirects);
        }
    }

    /**
     * Runs on a download-queue thread; all the HTTP work and the response handling happen in
     * download.
     */
    private static class DownloadConfigWorkItem implements Runnable {
        private RequestKey key;

        DownloadConfigWorkItem(RequestKey key) {
            this.key = key;
        }

        @Override
        public void run() {
            ConfigDownloader.download(key);
        }
    }
}
