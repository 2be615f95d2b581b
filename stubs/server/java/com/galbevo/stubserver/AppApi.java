package com.galbevo.stubserver;

import com.google.gson.JsonObject;

/** The app's own endpoints: start-up, configuration, login and the merchant's info. */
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
        server.route("app/login", false, call -> {
            JsonObject merchant = server.merchant(call.str("phone"));
            if (merchant == null || !merchant.get("password").getAsString().equals(call.str("password"))) {
                throw new StubServer.ApiError("手机号或密码错误");
            }
            return loginResult(server, merchant);
        });
        // The one-tap token of the sign-in SDK's stand-in is the device's number (UMVerifyHelper).
        server.route("app/oneKeyLogin", false, call -> {
            JsonObject merchant = server.merchant(call.str("token"));
            if (merchant == null) {
                throw new StubServer.ApiError("该手机号未注册，请使用账号登录");
            }
            return loginResult(server, merchant);
        });
        // Bugly's crash uploads (the SDK's upload address points here)
        server.route("rqd/async", false, call -> new JsonObject());
    }

    /** LoginResult: a new session's token and the merchant's id, code and status. */
    private static JsonObject loginResult(StubServer server, JsonObject merchant) {
        JsonObject info = merchant.getAsJsonObject("info");
        JsonObject result = new JsonObject();
        result.addProperty("token", server.login(merchant));
        result.addProperty("id", info.get("merchantId").getAsString());
        result.addProperty("code", info.get("code").getAsString());
        result.addProperty("status", info.getAsJsonObject("status").get("id").getAsInt());
        return result;
    }
}
