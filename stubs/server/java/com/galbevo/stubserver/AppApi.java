package com.galbevo.stubserver;

import com.google.gson.JsonObject;

/** The app's own endpoints: start-up, configuration and the merchant's info. */
final class AppApi {
    private AppApi() {
    }

    static void register(StubServer server) {
        server.route("app/checkUpdate", false, call -> server.state().get("update"));
        server.route("app/staticConfig", false, call -> server.state().get("config"));
        server.route("merchant/info", true, call -> call.merchant.get("info"));
        server.route("upload/image", true, call -> {
            JsonObject back = new JsonObject();
            back.addProperty("filepath", server.store(call.str("file"), call.files.get("file")));
            return back;
        });
        // the home tab's banners, icons and notices
        server.route("app/banners", true, call -> server.state().get("banners"));
        server.route("app/icons", true, call -> server.state().get("icons"));
        server.route("app/notices", true, call -> server.state().get("notices"));
        // Bugly's crash uploads (the SDK's upload address points here)
        server.route("rqd/async", false, call -> new JsonObject());
    }
}
