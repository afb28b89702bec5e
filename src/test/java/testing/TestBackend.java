package testing;

import backend.BackendServer;

/** The backend replacement, started once per test JVM, with the app's host pointed at it. */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {}

    public static synchronized BackendServer start() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("app.api.base", "http://127.0.0.1:" + server.port());
        }
        return server;
    }
}
