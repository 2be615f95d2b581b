package com.galbevo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.core.base.AppConfig;

import com.galbevo.stubserver.StubServer;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the stub server in-process for the app to talk to, and runs the main looper while a
 * request is under way.
 */
public final class TestServer {
    private static final AtomicInteger PENDING = new AtomicInteger();
    private static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "test-io");
        t.setDaemon(true);
        return t;
    });
    /** The io scheduler the app's requests run on, counting the work under way. */
    private static final Scheduler COUNTED_IO = Schedulers.from(command -> {
        PENDING.incrementAndGet();
        IO.execute(() -> {
            try {
                command.run();
            } finally {
                PENDING.decrementAndGet();
            }
        });
    });
    private static StubServer server;

    private TestServer() {
    }

    /** The server, back at its seed, with the app pointed at it. */
    public static StubServer start() {
        try {
            if (server == null) {
                server = StubServer.start(0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.reset();
        AppConfig.setBaseUrl(server.url());
        RxJavaPlugins.setIoSchedulerHandler(s -> COUNTED_IO);
        return server;
    }

    /** Runs the main looper until no request is under way and nothing more is posted. */
    public static void settle() {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (PENDING.get() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (PENDING.get() == 0) {
                    return;
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("a request was still under way after 15 s");
    }
}
