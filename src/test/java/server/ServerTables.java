package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Test access to the backend replacement's state: the rows of a table. */
public final class ServerTables {

    private ServerTables() {
    }

    /** The first row of the table whose fields have these values (key, value, key, value …), or null. */
    public static JsonObject row(BackendServer server, String table, String... keyValues) {
        for (JsonElement element : server.table(table)) {
            JsonObject row = element.getAsJsonObject();
            boolean match = true;
            for (int i = 0; i < keyValues.length; i += 2) {
                JsonElement value = row.get(keyValues[i]);
                match &= value != null && !value.isJsonNull() && keyValues[i + 1].equals(value.getAsString());
            }
            if (match) return row;
        }
        return null;
    }
}
