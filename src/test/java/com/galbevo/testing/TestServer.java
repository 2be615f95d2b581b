package com.galbevo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.core.base.AppConfig;
import app.module.business.record.ConfigResult;

import com.galbevo.commonbase.util.SpUtils;
import com.galbevo.commonbusiness.cache.AppCache;
import com.galbevo.stubserver.StubServer;
import com.google.gson.JsonObject;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.ServerSocket;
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

    /**
     * The server, back at its seed, with the app pointed at it. The app's caches (kept across the
     * tests of one class) start empty.
     */
    public static StubServer start() {
        try {
            if (server == null) {
                server = StubServer.start(0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.reset();
        AppCache.getInstance().clear();
        ConfigResult.clear();
        AppConfig.setBaseUrl(server.url());
        RxJavaPlugins.setIoSchedulerHandler(s -> COUNTED_IO);
        return server;
    }

    /**
     * Signs in the seed merchant with this phone as the login screen does (token and merchant keys
     * stored) and loads its info into the AppCache, as the main screen would have.
     */
    public static JsonObject signIn(String phone) {
        JsonObject merchant = storeLogin(phone);
        AppCache.getInstance().refreshMerchantInfo();
        settle();
        return merchant;
    }

    /** Stores the seed merchant's login as the login screen does, and nothing more. */
    public static JsonObject storeLogin(String phone) {
        JsonObject merchant = server.merchant(phone);
        JsonObject info = merchant.getAsJsonObject("info");
        SpUtils.saveToken(server.login(merchant));
        SpUtils.putString("MERCHANT_ID", info.get("merchantId").getAsString());
        SpUtils.putString("MERCHANT_CODE", info.get("code").getAsString());
        SpUtils.putString("LOGIN_NAME", phone);
        SpUtils.putInt("MERCHANT_STATUS", info.getAsJsonObject("status").get("id").getAsInt());
        return merchant;
    }

    /** Points the app at a port of this machine that nothing listens on: its requests fail to connect. */
    public static void refuseConnections() {
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfig.setBaseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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
