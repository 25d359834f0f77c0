/*
 * Stand-in for Fetch 3.0 (com.tonyodev.fetch2), which no registry here serves. See FetchEngine in
 * this folder: a small working replacement that downloads over HTTP into the requested file.
 */
package com.tonyodev.fetch2;

import android.content.Context;

public final class FetchConfiguration {
    final String namespace;

    private FetchConfiguration(String namespace) {
        this.namespace = namespace;
    }

    public static final class Builder {
        private String namespace = "LibGlobalFetchLib";

        public Builder(Context context) {
        }

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(namespace);
        }
    }
}
