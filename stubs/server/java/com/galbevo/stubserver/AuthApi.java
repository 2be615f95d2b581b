package com.galbevo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** The merchant-auth module's endpoints. */
final class AuthApi {
    private AuthApi() {
    }

    static void register(StubServer server) {
        server.route("auth/merchantState", true, call -> call.merchant.get("merchantState"));
        // The card lists: the signed-in merchant's cards of each kind, paged
        server.route("auth/merchantCardList", true, call -> cardPage(call, "merchantCards"));
        server.route("auth/magneticCardList", true, call -> cardPage(call, "magneticCards"));
    }

    /** One page (pageIndex from 1, pageSize) of the merchant's cards under key, with their total. */
    private static JsonObject cardPage(StubServer.Call call, String key) {
        JsonArray all = call.merchant.has(key) ? call.merchant.getAsJsonArray(key) : new JsonArray();
        int size = Math.max(1, call.integer("pageSize", 10));
        int from = (Math.max(1, call.integer("pageIndex", 1)) - 1) * size;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            data.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("dataTotal", all.size());
        page.add("data", data);
        return page;
    }
}
