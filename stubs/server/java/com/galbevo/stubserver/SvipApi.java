package com.galbevo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The SVIP tab's endpoints, from the seed's "svip": the plans and each plan's rate table, the
 * merchant's standard and SVIP rates, the common questions, and the orders a merchant places
 * (kept in the merchant's "svipOrders"; an order leaves its price to pay as the merchant's
 * pending deduction).
 */
final class SvipApi {
    private SvipApi() {
    }

    static void register(StubServer server) {
        server.route("svip/getSvipList", false, call -> {
            JsonArray plans = new JsonArray();
            for (JsonElement p : svip(server).getAsJsonArray("plans")) {
                JsonObject plan = p.getAsJsonObject().deepCopy();
                plan.remove("rateConfig");
                plans.add(plan);
            }
            return plans;
        });
        server.route("svip/getSvipRate", false, call -> {
            JsonObject rate = new JsonObject();
            rate.add("rateConfig", plan(server, call.str("vipId")).get("rateConfig"));
            return rate;
        });
        server.route("svip/getRate", true, call -> svip(server).get("rate"));
        server.route("svip/getQuestionList", false, call -> svip(server).get("questions"));
        server.route("svip/createSvipOrder", true, call -> {
            JsonObject plan = plan(server, call.str("vipConfigId"));
            long price = plan.get("vipPrice").getAsLong();
            if (call.integer("amount", -1) != price) {
                throw new StubServer.ApiError("订单金额与套餐价格不符");
            }
            if (!call.merchant.has("svipOrders")) {
                call.merchant.add("svipOrders", new JsonArray());
            }
            JsonArray orders = call.merchant.getAsJsonArray("svipOrders");
            JsonObject order = new JsonObject();
            order.addProperty("orderNo", "SV" + call.merchant.get("phone").getAsString() + (orders.size() + 1));
            order.addProperty("vipConfigId", plan.get("id").getAsString());
            order.addProperty("amount", price);
            order.addProperty("isAutoRenew", call.integer("isAutoRenew", 0));
            order.addProperty("paid", false);
            orders.add(order);
            JsonObject info = call.merchant.getAsJsonObject("info");
            info.addProperty("isSVipOpenDeduct", true);
            info.addProperty("sVipOpenDeductAmount", price);
            info.add("sVipOpenDeductName", plan.get("vipName"));
            return order;
        });
    }

    private static JsonObject svip(StubServer server) {
        return server.state().getAsJsonObject("svip");
    }

    private static JsonObject plan(StubServer server, String id) {
        for (JsonElement p : svip(server).getAsJsonArray("plans")) {
            if (p.getAsJsonObject().get("id").getAsString().equals(id)) {
                return p.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError("SVIP套餐不存在");
    }
}
