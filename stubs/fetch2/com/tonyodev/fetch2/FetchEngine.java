/*
 * Stand-in for Fetch 3.0 (com.tonyodev.fetch2), which no registry here serves. A small working
 * replacement: the downloads of a namespace run one at a time on a worker thread, each an HTTP GET
 * written into the request's file (a paused download resumes with a Range request from the bytes
 * it already has). Pause, resume, cancel, remove (keeps the file) and delete (removes it) act on a
 * download by id, and every listener of the namespace is told of each change on the main looper.
 */
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps each namespace's downloads in an in-memory map that every Fetch instance of that namespace
 * shares, so nothing outlives the process, unlike the Fetch library, which stores its downloads in
 * a database. Queued downloads start one at a time, each on its own thread, and every state change
 * is posted to each registered listener on the main looper.
 */
final class FetchEngine {
    private static final Map<String, FetchEngine> NAMESPACES = new HashMap<>();

    private enum Status { QUEUED, DOWNLOADING, PAUSED, COMPLETED, CANCELLED, FAILED }

    private interface Event {
        void on(FetchListener listener);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, Item> downloads = new LinkedHashMap<>();
    private final CopyOnWriteArrayList<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private Item running;

    static synchronized FetchEngine forNamespace(String namespace) {
        FetchEngine engine = NAMESPACES.get(namespace);
        if (engine == null) {
            engine = new FetchEngine();
            NAMESPACES.put(namespace, engine);
        }
        return engine;
    }

    Fetch newInstance() {
        return new Instance();
    }

    /** A download's record; also what listeners receive. */
    private static final class Item implements Download {
        final int id;
        final String url;
        final String file;
        volatile Status status = Status.QUEUED;
        volatile long downloaded;
        volatile long total = -1;
        /** What the worker is asked to stop for: PAUSED, CANCELLED, or null for remove/delete. */
        volatile Status stopAs;
        volatile boolean stop;
        volatile HttpURLConnection connection;

        /** Asks the worker to stop, cutting a connection that may be waiting for data. */
        void stop(Status as) {
            stopAs = as;
            stop = true;
            HttpURLConnection open = connection;
            if (open != null) new Thread(open::disconnect).start();
        }

        Item(Request request) {
            id = request.getId();
            url = request.getUrl();
            file = request.getFile();
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public int getProgress() {
            if (status == Status.COMPLETED) return 100;
            return total > 0 ? (int) (downloaded * 100 / total) : -1;
        }

        @Override
        public String toString() {
            return "Download(id=" + id + ", url=" + url + ", file=" + file + ", status=" + status
                    + ", downloaded=" + downloaded + ", total=" + total + ")";
        }
    }

    private void tell(Event event) {
        for (FetchListener listener : listeners) {
            main.post(() -> {
                if (listeners.contains(listener)) event.on(listener);
            });
        }
    }

    /**
     * Only the request's url, file and id are used here; its priority and network type have no
     * effect in this stub, whereas the Fetch library orders downloads by priority and holds a
     * WIFI_ONLY download until such a network is available.
     */
    private synchronized void enqueue(Request request, Func<Request> func, Func<Error> func2) {
        if (request.getUrl() == null || request.getUrl().isEmpty() || request.getFile() == null) {
            Error error = new Error(new IllegalArgumentException("Request needs a url and a file"));
            if (func2 != null) main.post(() -> func2.call(error));
            return;
        }
        // REPLACE_EXISTING: a download of the same id or into the same file gives way to this one.
        for (Item old : new ArrayList<>(downloads.values())) {
            if (old.id == request.getId() || old.file.equals(request.getFile())) drop(old.id, false);
        }
        Item item = new Item(request);
        downloads.put(item.id, item);
        if (func != null) main.post(() -> func.call(request));
        tell(l -> l.onAdded(item));
        tell(l -> l.onQueued(item, false));
        startNext();
    }

    private synchronized void startNext() {
        if (running != null) return;
        for (Item item : downloads.values()) {
            if (item.status == Status.QUEUED) {
                running = item;
                item.stop = false;
                item.stopAs = null;
                item.status = Status.DOWNLOADING;
                new Thread(() -> download(item), "Fetch:" + item.id).start();
                return;
            }
        }
    }

    private void download(Item item) {
        DownloadBlock block = new DownloadBlock() {
        };
        tell(l -> l.onStarted(item, Collections.singletonList(block), 1));
        Throwable failure = null;
        HttpURLConnection connection = null;
        try {
            File file = new File(item.file);
            // Only a paused download goes on from the bytes it already wrote.
            long have = item.downloaded > 0 && file.length() == item.downloaded ? item.downloaded : 0;
            connection = (HttpURLConnection) new URL(item.url).openConnection();
            item.connection = connection;
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (have > 0) connection.setRequestProperty("Range", "bytes=" + have + "-");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + item.url);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long length = connection.getContentLengthLong();
            item.downloaded = append ? have : 0;
            item.total = length < 0 ? -1 : item.downloaded + length;
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            long started = SystemClock.elapsedRealtime();
            long startBytes = item.downloaded;
            long lastReport = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[16 * 1024];
                for (int n; !item.stop && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    item.downloaded += n;
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastReport >= 500) {
                        lastReport = now;
                        long elapsed = Math.max(1, now - started);
                        long speed = (item.downloaded - startBytes) * 1000 / elapsed;
                        long eta = speed > 0 && item.total > 0 ? (item.total - item.downloaded) * 1000 / speed : -1;
                        tell(l -> l.onProgress(item, eta, speed));
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            failure = e;
        } finally {
            item.connection = null;
            if (connection != null) connection.disconnect();
        }
        finish(item, failure);
    }

    private synchronized void finish(Item item, Throwable failure) {
        running = null;
        if (item.stop) {
            if (item.stopAs == Status.PAUSED) {
                item.status = Status.PAUSED;
                tell(l -> l.onPaused(item));
            } else if (item.stopAs == Status.CANCELLED) {
                item.status = Status.CANCELLED;
                tell(l -> l.onCancelled(item));
            }
        } else if (failure != null) {
            item.status = Status.FAILED;
            Error error = new Error(failure);
            tell(l -> l.onError(item, error, failure));
        } else {
            item.status = Status.COMPLETED;
            tell(l -> l.onCompleted(item));
        }
        startNext();
    }

    private synchronized void pause(int id) {
        Item item = downloads.get(id);
        if (item == null) return;
        if (item.status == Status.DOWNLOADING) {
            item.stop(Status.PAUSED);
        } else if (item.status == Status.QUEUED) {
            item.status = Status.PAUSED;
            tell(l -> l.onPaused(item));
        }
    }

    private synchronized void resume(int id) {
        Item item = downloads.get(id);
        if (item == null || item.status != Status.PAUSED) return;
        item.status = Status.QUEUED;
        tell(l -> l.onResumed(item));
        tell(l -> l.onQueued(item, false));
        startNext();
    }

    private synchronized void cancel(int id) {
        Item item = downloads.get(id);
        if (item == null) return;
        if (item.status == Status.DOWNLOADING) {
            item.stop(Status.CANCELLED);
        } else if (item.status == Status.QUEUED || item.status == Status.PAUSED) {
            item.status = Status.CANCELLED;
            tell(l -> l.onCancelled(item));
        }
    }

    /** Forgets the download, stopping it if it runs; deleteFile also removes what was written. */
    private synchronized void drop(int id, boolean deleteFile) {
        Item item = downloads.remove(id);
        if (item == null) return;
        item.stop(null);
        if (deleteFile) {
            new File(item.file).delete();
            tell(l -> l.onDeleted(item));
        } else {
            tell(l -> l.onRemoved(item));
        }
    }

    private synchronized List<Download> list() {
        return new ArrayList<>(downloads.values());
    }

    private void notifyCurrent(FetchListener listener) {
        for (Download download : list()) {
            Item item = (Item) download;
            main.post(() -> {
                switch (item.status) {
                    case QUEUED: listener.onQueued(item, false); break;
                    case DOWNLOADING: listener.onStarted(item, Collections.singletonList(new DownloadBlock() {
                    }), 1); break;
                    case PAUSED: listener.onPaused(item); break;
                    case COMPLETED: listener.onCompleted(item); break;
                    case CANCELLED: listener.onCancelled(item); break;
                    default: break;
                }
            });
        }
    }

    private final class Instance implements Fetch {
        private final List<FetchListener> own = new ArrayList<>();
        private boolean closed;

        private void checkOpen() {
            if (closed) throw new IllegalStateException("This fetch instance has been closed.");
        }

        @Override
        public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
            checkOpen();
            FetchEngine.this.enqueue(request, func, func2);
            return this;
        }

        @Override
        public Fetch addListener(FetchListener listener, boolean notify, boolean autoStart) {
            checkOpen();
            own.add(listener);
            listeners.add(listener);
            if (notify) notifyCurrent(listener);
            return this;
        }

        @Override
        public Fetch removeListener(FetchListener listener) {
            checkOpen();
            own.remove(listener);
            listeners.remove(listener);
            return this;
        }

        @Override
        public Fetch getDownloads(Func<List<Download>> func) {
            checkOpen();
            List<Download> list = list();
            main.post(() -> func.call(list));
            return this;
        }

        @Override
        public Fetch pause(int id) {
            checkOpen();
            FetchEngine.this.pause(id);
            return this;
        }

        @Override
        public Fetch resume(int id) {
            checkOpen();
            FetchEngine.this.resume(id);
            return this;
        }

        @Override
        public Fetch cancel(int id) {
            checkOpen();
            FetchEngine.this.cancel(id);
            return this;
        }

        @Override
        public Fetch remove(int id) {
            checkOpen();
            drop(id, false);
            return this;
        }

        @Override
        public Fetch delete(int id) {
            checkOpen();
            drop(id, true);
            return this;
        }

        @Override
        public void close() {
            if (closed) return;
            closed = true;
            listeners.removeAll(own);
            own.clear();
        }
    }
}
