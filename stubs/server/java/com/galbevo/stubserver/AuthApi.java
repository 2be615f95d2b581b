package com.galbevo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The merchant-auth module's endpoints: each merchant's onboarding steps and audit, the lists the
 * steps pick from, the shop certification and ID card renewal, and the recognitions (stand-ins for an OCR service: they answer with the seed's
 * "ocr" sample, not with what the photo shows).
 */
final class AuthApi {
    private AuthApi() {
    }

    static void register(StubServer server) {
        server.route("auth/merchantState", true, call -> call.merchant.get("merchantState"));
        server.route("auth/stepResult", true, call -> steps(call.merchant));
        server.route("auth/mccList", true, call -> where(server, "mcc", "parent", call.str("parent")));
        server.route("auth/zoneList", true, call -> where(server, "zones", "parent", call.str("parent")));
        server.route("auth/branchBankList", true, call -> branches(server, call.str("bankId"), call.str("cityCode")));
        server.route("auth/queryBank", true, call -> bankCard(server, call.str("cardNo")));
        server.route("auth/recognizeBankCard", true, call -> recognisedBankCard(server, call));
        // the upload view's recognition
        server.route("upload/recognize", true, call -> {
            JsonObject back = new JsonObject();
            back.addProperty("filepath", call.str("filepath"));
            switch (call.str("type")) {
                case "bankCard":
                    back.add("backBean", recognisedBankCard(server, call));
                    break;
                case "idCardFront":
                    back.add("idCardFrontSide", recognisedIdCard(server, call));
                    break;
                case "idCardBack":
                    back.add("idCardBackSide", recognisedIdCard(server, call));
                    break;
                default:
                    throw new StubServer.ApiError("不支持的识别类型");
            }
            return back;
        });
        server.route("auth/recognizeLicense", true, call -> {
            uploaded(server, call);
            JsonObject license = server.state().getAsJsonObject("ocr").getAsJsonObject("license").deepCopy();
            license.addProperty("licenseImg", call.str("filepath"));
            return license;
        });
        server.route("auth/submitMerchantInfo", true, AuthApi::submitMerchantInfo);
        server.route("auth/submitShopInfo", true, AuthApi::submitShopInfo);
        server.route("auth/recognizeIdCard", true, call -> {
            JsonObject card = recognisedIdCard(server, call);
            JsonObject side = new JsonObject();
            if (Boolean.parseBoolean(call.str("isFront"))) {
                side.add("name", card.get("name"));
                side.add("idcard", card.get("cardNum"));
            } else {
                side.add("validDate", card.get("validDate"));
            }
            return side;
        });
        server.route("auth/updateIdCard", true, call -> updateIdCard(server, call));
        server.route("auth/submitBankCard", true, call -> submitBankCard(server, call));
        server.route("auth/submitAudit", true, call -> {
            JsonObject steps = editableSteps(call.merchant);
            if (!steps.has("stepOne") || !steps.has("stepOneExt") || !steps.has("stepTwo")) {
                throw new StubServer.ApiError("请先完善认证资料");
            }
            call.merchant.addProperty("auditSubmitted", true);
            JsonObject state = new JsonObject();
            state.addProperty("authCode", 0);
            state.addProperty("desc", "资料已提交，正在审核中");
            call.merchant.add("merchantState", state);
            return null;
        });
        // The card lists: the signed-in merchant's cards of each kind, paged
        server.route("auth/merchantCardList", true, call -> cardPage(call, "merchantCards"));
        server.route("auth/magneticCardList", true, call -> cardPage(call, "magneticCards"));
    }

    private static JsonObject steps(JsonObject merchant) {
        if (!merchant.has("steps")) {
            merchant.add("steps", new JsonObject());
        }
        return merchant.getAsJsonObject("steps");
    }

    /** The steps, which change until the audit is submitted or the merchant approved (else code 7000). */
    private static JsonObject editableSteps(JsonObject merchant) {
        if (merchant.has("auditSubmitted") || merchant.getAsJsonObject("merchantState").get("authCode").getAsInt() == 3) {
            throw new StubServer.ApiError(7000, "认证状态变更");
        }
        return steps(merchant);
    }

    /** The entries of the seed's [list] whose [key] is [value]. */
    private static List<JsonObject> where(StubServer server, String list, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.state().getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    private static JsonObject one(StubServer server, String list, String key, String value, String error) {
        List<JsonObject> found = where(server, list, key, value);
        if (found.isEmpty()) {
            throw new StubServer.ApiError(error);
        }
        return found.get(0);
    }

    private static List<JsonObject> branches(StubServer server, String bankId, String cityCode) {
        List<JsonObject> found = where(server, "branchBanks", "bankId", bankId);
        found.removeIf(b -> !b.get("cityCode").getAsString().equals(cityCode));
        return found;
    }

    private static void uploaded(StubServer server, StubServer.Call call) {
        if (server.stored(call.str("filepath")) == null) {
            throw new StubServer.ApiError("图片不存在，请重新上传");
        }
    }

    private static JsonObject recognisedBankCard(StubServer server, StubServer.Call call) {
        uploaded(server, call);
        return bankCard(server, server.state().getAsJsonObject("ocr").get("bankCardNo").getAsString());
    }

    /** The card and its bank, found by the card number's leading digits (BIN). */
    private static JsonObject bankCard(StubServer server, String cardNo) {
        for (JsonElement e : server.state().getAsJsonArray("banks")) {
            JsonObject bank = e.getAsJsonObject();
            for (JsonElement bin : bank.getAsJsonArray("bins")) {
                if (cardNo.startsWith(bin.getAsString())) {
                    JsonObject card = new JsonObject();
                    card.add("bankId", bank.get("bankCode"));
                    card.add("bankCode", bank.get("bankCode"));
                    card.add("bankName", bank.get("bankName"));
                    card.addProperty("bankcardNo", cardNo);
                    card.add("binNum", bin);
                    return card;
                }
            }
        }
        throw new StubServer.ApiError("未查询到该卡的开户银行");
    }

    private static JsonObject recognisedIdCard(StubServer server, StubServer.Call call) {
        uploaded(server, call);
        return server.state().getAsJsonObject("ocr").getAsJsonObject("idCard");
    }

    /** The request's merchant type as {name, id}, with the licence and industry its type needs. */
    private static JsonObject merchantType(StubServer.Call call) {
        int type = call.integer("merchantType", 0);
        String typeName = type == 300 ? "企业" : type == 200 ? "个体工商户" : type == 100 ? "小微商户" : null;
        if (typeName == null) {
            throw new StubServer.ApiError("请选择店铺类型");
        }
        if (type > 100 && (call.str("licenseImg").isEmpty() || call.str("mcc_code").isEmpty())) {
            throw new StubServer.ApiError("营业执照或行业类别未填写");
        }
        JsonObject merchantType = new JsonObject();
        merchantType.addProperty("name", typeName);
        merchantType.addProperty("id", type);
        return merchantType;
    }

    /** The shop certification: type, licence, industry and photos go into the merchant's info. */
    private static Object submitShopInfo(StubServer.Call call) {
        JsonObject info = call.merchant.getAsJsonObject("info");
        info.add("merchantType", merchantType(call));
        copy(call, "mccCode", "mcc_code", "licenseName", "licenseName", "licenseRegNo", "licenseRegNo",
                "businessLicenseName", "licenseName", "businessCreditLicensePic", "licenseImg",
                "businessLicenseNo", "licenseRegNo", "businessLicenseStartDate", "license_reg_time",
                "businessLicenseEndDate", "license_valid_time", "bussinessLicenseAddress", "license_address",
                "shopDoorImg", "shopDoorImg", "shopPanoramicImg", "shopPanoramicImg",
                "checkoutCounterImg", "checkoutCounterImg").entrySet().forEach(e -> info.add(e.getKey(), e.getValue()));
        return null;
    }

    /** The renewed ID card of the signed-in merchant: both photos kept, name and number updated. */
    private static Object updateIdCard(StubServer server, StubServer.Call call) {
        JsonObject info = call.merchant.getAsJsonObject("info");
        if (!call.str("merchant_id").equals(info.get("merchantId").getAsString())) {
            throw new StubServer.ApiError("商户信息不一致");
        }
        if (server.stored(call.str("idcard_front_img")) == null || server.stored(call.str("idcard_back_img")) == null) {
            throw new StubServer.ApiError("图片不存在，请重新上传");
        }
        if (call.str("realname").isEmpty() || call.str("idcard_no").isEmpty() || call.str("id_card_valid_range").isEmpty()) {
            throw new StubServer.ApiError("身份证信息不完整");
        }
        info.addProperty("realName", call.str("realname"));
        info.addProperty("idCardNo", call.str("idcard_no"));
        call.merchant.add("idCard", copy(call, "frontImg", "idcard_front_img", "backImg", "idcard_back_img",
                "gender", "gender", "validRange", "id_card_valid_range"));
        return null;
    }

    private static Object submitMerchantInfo(StubServer.Call call) {
        JsonObject steps = editableSteps(call.merchant);
        JsonObject merchantType = merchantType(call);
        JsonObject ext = new JsonObject();
        ext.add("businessLicense", copy(call, "mccCode", "mcc_code", "businessCreditLicensePic", "licenseImg",
                "businessCreditLicensePicUrl", "licenseImg", "businessLicenseName", "licenseName",
                "businessLicenseNo", "licenseRegNo", "businessLicenseStartDate", "license_reg_time",
                "businessLicenseEndDate", "license_valid_time", "bussinessLicenseAddress", "license_address"));
        ext.add("shopInfo", copy(call, "shopGatePic", "shopDoorImg", "shopGatePicUrl", "shopDoorImg",
                "shopInsidePlacePic", "shopPanoramicImg", "shopInsidePlacePicUrl", "shopPanoramicImg",
                "cashierDeskPic", "checkoutCounterImg", "cashierDeskPicUrl", "checkoutCounterImg"));
        steps.add("stepOneExt", ext);
        steps.add("merchantType", merchantType);
        return null;
    }

    private static Object submitBankCard(StubServer server, StubServer.Call call) {
        JsonObject steps = editableSteps(call.merchant);
        JsonObject bank = one(server, "banks", "bankCode", call.str("bank"), "开户银行错误");
        JsonObject city = one(server, "zones", "code", call.str("cityCode"), "开户地区错误");
        if (call.str("cardNo").isEmpty() || branches(server, call.str("bank"), call.str("cityCode")).stream()
                .noneMatch(b -> b.get("zbankCode").getAsString().equals(call.str("zbankCode")))) {
            throw new StubServer.ApiError("开户支行错误");
        }
        JsonObject two = copy(call, "settleCardImg", "cardImg", "settleCardUrl", "cardImg", "settleCardNo", "cardNo",
                "bank", "bank", "zBankName", "zbankName", "zBankCode", "zbankCode");
        if (steps.has("stepOne")) {
            two.add("realName", steps.getAsJsonObject("stepOne").get("realName"));
        }
        two.add("bankName", bank.get("bankName"));
        two.add("bankProv", one(server, "zones", "code", city.get("parent").getAsString(), "开户地区错误"));
        two.add("bankCity", city);
        steps.add("stepTwo", two);
        return null;
    }

    /** A new object with, for each (field, key) pair, the request's value of key as field. */
    private static JsonObject copy(StubServer.Call call, String... pairs) {
        JsonObject to = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            to.addProperty(pairs[i], call.str(pairs[i + 1]));
        }
        return to;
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
