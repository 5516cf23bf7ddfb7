package com.priratec.hundredmetres.api;

import java.io.IOException;

import server.BackendServer;

/**
 * The backend replacement for tests: one per class loader (Robolectric shares a sandbox between
 * test classes, and ApiClient keeps its first Retrofit there), with the app's API pointed at it.
 * Call get() before the first use of ApiClient.
 */
public final class ApiTestServer {

    private static BackendServer server;

    public static synchronized BackendServer get() throws IOException {
        if (server == null) {
            server = new BackendServer();
            System.setProperty("baimi.api.url", server.start(0));
        }
        return server;
    }
}
