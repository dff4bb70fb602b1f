package com.brimefen.trading;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ServerSocket;

import backend.SoapBackend;

/**
 * The host's part shared by the tests: the service URL setting pointed at a port on this machine,
 * the stand-in backend started there on request, Firebase set up as its provider would be, and
 * AsyncTasks run in place.
 */
final class StandIn {

    static final int PORT = freePort();

    static {
        System.setProperty("brimefen.service.url", "http://127.0.0.1:" + PORT + "/Service.asmx");
    }

    /** Readies the host; the port stays closed until start(). */
    static void host() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.brimefen.trading.firebaseinitprovider");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static SoapBackend start() throws Exception {
        return new SoapBackend(PORT, "stubs/backend/data.json");
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
