package com.galbevo.stubserver;

/** The trade module's endpoints. */
final class TradeApi {
    private TradeApi() {
    }

    static void register(StubServer server) {
    }
}
