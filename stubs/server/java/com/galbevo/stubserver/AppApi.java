package com.galbevo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The app's own endpoints: start-up, configuration, login, the merchant's info and messages. */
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
        // the home tab's banners, icons and notices
        server.route("app/banners", true, call -> server.state().get("banners"));
        server.route("app/icons", true, call -> server.state().get("icons"));
        server.route("app/notices", true, call -> server.state().get("notices"));
        // Bugly's crash uploads (the SDK's upload address points here)
        server.route("rqd/async", false, call -> new JsonObject());
        // The message tab: the seed's messages of one type, paged; read marks kept per merchant
        server.route("message/list", true, call -> messagePage(server, call));
        server.route("message/read", true, call -> markRead(server, call));
        SvipApi.register(server);
        // the mine tab: logout ends the sessions of the merchant the app names (its token may be
        // cleared before the request leaves); merge mode is turned over (both of its callers send it)
        server.route("app/logout", false, call -> {
            for (JsonElement m : server.state().getAsJsonArray("merchants")) {
                if (m.getAsJsonObject().getAsJsonObject("info").get("merchantId").getAsString().equals(call.str("merchantId"))) {
                    server.logout(m.getAsJsonObject());
                }
            }
            return new JsonObject();
        });
        server.route("merchant/closeMergeMode", true, call -> {
            JsonObject info = call.merchant.getAsJsonObject("info");
            info.addProperty("isSettleEntryOpen", !info.get("isSettleEntryOpen").getAsBoolean());
            return new JsonObject();
        });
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

    /** The seed's messages of one type (100 system, 200 activity, 300 service), in seed order. */
    private static JsonArray messages(StubServer server, int type) {
        JsonArray list = server.state().getAsJsonObject("messages").getAsJsonArray(String.valueOf(type));
        if (list == null) {
            throw new StubServer.ApiError("消息类型不存在");
        }
        return list;
    }

    /** The ids of the messages the merchant has read. */
    private static JsonArray readMarks(JsonObject merchant) {
        if (!merchant.has("readMessages")) {
            merchant.add("readMessages", new JsonArray());
        }
        return merchant.getAsJsonArray("readMessages");
    }

    private static JsonObject messagePage(StubServer server, StubServer.Call call) {
        JsonArray all = messages(server, call.integer("showType", 0));
        JsonArray read = readMarks(call.merchant);
        int size = Math.max(1, call.integer("pageSize", 10));
        int from = (Math.max(1, call.integer("pageIndex", 1)) - 1) * size;
        JsonArray data = new JsonArray();
        int unread = 0;
        for (int i = 0; i < all.size(); i++) {
            JsonObject message = all.get(i).getAsJsonObject().deepCopy();
            boolean isRead = read.contains(message.get("id"));
            if (!isRead) {
                unread++;
            }
            if (i >= from && i < from + size) {
                message.addProperty("isRead", isRead);
                data.add(message);
            }
        }
        JsonObject pageData = new JsonObject();
        pageData.addProperty("dataTotal", all.size());
        pageData.add("data", data);
        JsonObject page = new JsonObject();
        page.add("pageData", pageData);
        page.addProperty("unreadNo", unread);
        return page;
    }

    /** Marks the message messageId read, or every message of messageType when no id is given. */
    private static JsonObject markRead(StubServer server, StubServer.Call call) {
        String id = call.str("messageId");
        JsonArray read = readMarks(call.merchant);
        boolean found = false;
        for (JsonElement message : messages(server, call.integer("messageType", 0))) {
            JsonElement messageId = message.getAsJsonObject().get("id");
            if (id.isEmpty() || messageId.getAsString().equals(id)) {
                found = true;
                if (!read.contains(messageId)) {
                    read.add(messageId);
                }
            }
        }
        if (!found && !id.isEmpty()) {
            throw new StubServer.ApiError("消息不存在");
        }
        return new JsonObject();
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
