package server;

import com.google.gson.JsonObject;

import java.io.IOException;

import com.priratec.hundredmetres.api.ApiTestServer;

/** Reads the backend replacement's rows for the worker job tests. */
public final class WorkerRows {

    private WorkerRows() {
    }

    public static JsonObject row(String table, String id) throws IOException {
        return BackendServer.find(ApiTestServer.get().table(table), "id", id);
    }
}
