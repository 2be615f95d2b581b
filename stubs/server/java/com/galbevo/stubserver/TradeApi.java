package com.galbevo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

/**
 * The trade module's endpoints: banners, the merchant's trades and their signed slips (from the
 * seed), and collection orders, which trade/pay (the payer scanning the code) moves to paid.
 */
final class TradeApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final int WAITING = 300;
    private static final int PAID = 100;
    private static final int UNION = 500;

    private TradeApi() {
    }

    static void register(StubServer server) {
        server.route("trade/drainageList", true, call -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : server.state().getAsJsonArray("drainages")) {
                JsonObject bean = e.getAsJsonObject();
                if (bean.get("functionType").getAsInt() == call.integer("functionType", 0)) {
                    list.add(served(server, bean, "guideImgUrl"));
                }
            }
            return list;
        });
        server.route("trade/tradeDetail", true, call -> {
            JsonObject trade = trade(call, "id").deepCopy();
            trade.remove("ticket");
            return trade;
        });
        server.route("trade/tradeTicket", true, call -> {
            JsonObject trade = trade(call, "orderNo");
            if (!trade.has("ticket")) {
                throw new StubServer.ApiError("该交易没有签购单");
            }
            return served(server, trade.getAsJsonObject("ticket"), "cardholderSign");
        });
        server.route("trade/createOrder", true, call -> {
            long amount = call.str("amount").isEmpty() ? 0 : Long.parseLong(call.str("amount"));
            if (amount <= 0) {
                throw new StubServer.ApiError("请输入收款金额");
            }
            int payType = call.integer("payType", 100);
            JsonArray orders = array(call.merchant, "orders");
            String time = LocalDateTime.now(ZoneId.of("Asia/Shanghai")).format(TIME);
            String no = "CB" + time + String.format("%03d", orders.size() + 1);
            JsonObject order = new JsonObject();
            order.addProperty("id", no);
            order.addProperty("outTradeNo", no);
            order.addProperty("amount", amount);
            order.addProperty("payType", payType);
            order.addProperty("payTypeMsg", payType == UNION ? "云闪付" : "支付宝");
            order.addProperty("payOrderTime", time);
            order.addProperty("orderStatus", WAITING);
            order.addProperty("payQrCodeUrl", server.url() + "trade/pay?outTradeNo=" + no);
            orders.add(order);
            return order;
        });
        // tradeDate is the year and month of the order's time
        server.route("trade/queryOrder", true, call -> {
            for (JsonElement e : array(call.merchant, "orders")) {
                JsonObject order = e.getAsJsonObject();
                if (order.get("outTradeNo").getAsString().equals(call.str("outTradeNo"))
                        && order.get("payOrderTime").getAsString().substring(0, 6).equals(call.str("tradeDate"))) {
                    return order;
                }
            }
            throw new StubServer.ApiError("订单不存在");
        });
        // The payer: pays the order its scanned code names. A UnionPay code names it by number
        // and time (the orderTime the app appends), an Alipay code by number alone.
        server.route("trade/pay", false, call -> {
            for (JsonElement m : server.state().getAsJsonArray("merchants")) {
                for (JsonElement e : array(m.getAsJsonObject(), "orders")) {
                    JsonObject order = e.getAsJsonObject();
                    if (order.get("outTradeNo").getAsString().equals(call.str("outTradeNo"))
                            && (order.get("payType").getAsInt() != UNION
                            || order.get("payOrderTime").getAsString().equals(call.str("orderTime")))) {
                        pay(m.getAsJsonObject(), order);
                        return order;
                    }
                }
            }
            throw new StubServer.ApiError("订单不存在");
        });
    }

    /** Marks the waiting order paid and books its trade. */
    private static void pay(JsonObject merchant, JsonObject order) {
        if (order.get("orderStatus").getAsInt() != WAITING) {
            throw new StubServer.ApiError("订单已支付");
        }
        order.addProperty("orderStatus", PAID);
        order.addProperty("payMsg", "支付成功");
        JsonObject trade = new JsonObject();
        trade.add("id", order.get("id"));
        trade.add("orderNo", order.get("outTradeNo"));
        trade.add("amount", order.get("amount"));
        trade.addProperty("transTime", Long.parseLong(order.get("payOrderTime").getAsString()));
        trade.add("transStatus", named("交易成功", 300));
        trade.add("channel", named(order.get("payTypeMsg").getAsString(), 300));
        trade.add("settleType", named("D0", 100));
        trade.add("settleStatus", named("待结算", 100));
        array(merchant, "trades").add(trade);
    }

    /** The merchant's trade whose [key] is the call's, made in the call's month (yyyyMM). */
    private static JsonObject trade(StubServer.Call call, String key) {
        for (JsonElement e : array(call.merchant, "trades")) {
            JsonObject trade = e.getAsJsonObject();
            if (trade.get(key).getAsString().equals(call.str(key))
                    && trade.get("transTime").getAsString().substring(0, 6).equals(call.str("yyyyMM"))) {
                return trade;
            }
        }
        throw new StubServer.ApiError("交易不存在");
    }

    private static JsonArray array(JsonObject owner, String key) {
        if (!owner.has(key)) {
            owner.add(key, new JsonArray());
        }
        return owner.getAsJsonArray(key);
    }

    private static JsonObject named(String name, int id) {
        JsonObject e = new JsonObject();
        e.addProperty("name", name);
        e.addProperty("id", id);
        return e;
    }

    /** The seed keeps an image as base64 under [key]Png: it is stored once and [key] names its path. */
    private static JsonObject served(StubServer server, JsonObject owner, String key) {
        JsonElement png = owner.remove(key + "Png");
        if (png != null) {
            owner.addProperty(key, server.store(key + ".png", Base64.getDecoder().decode(png.getAsString())));
        }
        return owner;
    }
}
