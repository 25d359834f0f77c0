/*
 * Stand-in for Fetch 3.0 (com.tonyodev.fetch2), which no registry here serves. See FetchEngine in
 * this folder: a small working replacement that downloads over HTTP into the requested file.
 */
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;

import java.util.List;

/**
 * An instance over the downloads of one namespace. Instances of the same namespace share its
 * downloads, and every listener of that namespace hears of them, whichever instance acted.
 * Callbacks run on the main looper. After close(), the instance refuses further calls.
 */
public interface Fetch {
    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    Fetch addListener(FetchListener listener, boolean notify, boolean autoStart);

    Fetch removeListener(FetchListener listener);

    Fetch getDownloads(Func<List<Download>> func);

    Fetch pause(int id);

    Fetch resume(int id);

    Fetch cancel(int id);

    Fetch remove(int id);

    Fetch delete(int id);

    void close();

    final class Impl {
        private Impl() {
        }

        public static Fetch getInstance(FetchConfiguration configuration) {
            return FetchEngine.forNamespace(configuration.namespace).newInstance();
        }
    }
}
