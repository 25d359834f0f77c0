/*
 * Stand-in for Fetch 3.0 (com.tonyodev.fetch2), which no registry here serves. See FetchEngine in
 * this folder: a small working replacement that downloads over HTTP into the requested file.
 */
package com.tonyodev.fetch2;

public interface Download {
    int getId();

    /** Percent done, or -1 while the size is unknown. */
    int getProgress();
}
