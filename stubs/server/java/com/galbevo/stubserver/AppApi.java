package com.galbevo.stubserver;

import com.google.gson.JsonArray;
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
        // Bugly's crash uploads (the SDK's upload address points here)
        server.route("rqd/async", false, call -> new JsonObject());
        // a signing's screen recording, kept with its order and the signed images' paths
        server.route("upload/video", true, call -> {
            if (call.files.get("file") == null || call.str("orderNo").isEmpty()) {
                throw new StubServer.ApiError("缺少录屏文件或订单号");
            }
            JsonObject record = new JsonObject();
            record.addProperty("orderNo", call.str("orderNo"));
            record.addProperty("signUrl", call.str("signUrl"));
            record.addProperty("handSignUrl", call.str("handSignUrl"));
            record.addProperty("filepath", server.store(call.str("file"), call.files.get("file")));
            if (!call.merchant.has("recordings")) {
                call.merchant.add("recordings", new JsonArray());
            }
            call.merchant.getAsJsonArray("recordings").add(record);
            JsonObject back = new JsonObject();
            back.addProperty("filepath", record.get("filepath").getAsString());
            return back;
        });
    }
}
