package com.galbevo.stubserver;

/** The merchant-auth module's endpoints. */
final class AuthApi {
    private AuthApi() {
    }

    static void register(StubServer server) {
        server.route("auth/merchantState", true, call -> call.merchant.get("merchantState"));
    }
}
