package com.priratra.chengziqipao.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in, not app code: the app's account and tracking servers, as endpoints of StandInServer.
 * Users are found by device id in data/books.example/api/user/users.json (a device seen for the
 * first time gets a new user); login issues a token, the other endpoints want it in the
 * Authorization header and answer code 5003 without a valid one. openApp/closeApp reports and
 * tracking events are recorded (records app_reports, behavior, ad_records). Answers are
 * {"code":200,"message":...,"data":...}. /api/system/info and /api/ad/config are data files.
 */
final class AccountApi {
    private static final String API = "books.example";
    private final StandInServer server;
    /** token -> user */
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    /** device id -> user, for users made here */
    private final Map<String, JsonObject> newUsers = new ConcurrentHashMap<>();

    private AccountApi(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        AccountApi api = new AccountApi(server);
        server.endpoint(API, "/api/user/login", api::login);
        server.endpoint(API, "/api/user/loginValid", call -> withUser(api, call, user -> ok(user)));
        server.endpoint(API, "/api/user/info", call -> withUser(api, call, user -> ok(user)));
        server.endpoint(API, "/api/user/openApp", call -> api.report(call, "openApp"));
        server.endpoint(API, "/api/user/closeApp", call -> api.report(call, "closeApp"));
        server.endpoint("tracking.example", "/api/novel/behavior/add", call -> api.track(call, "behavior"));
        server.endpoint("tracker.example", "/api/novel/AD/syncAdRecord", call -> api.track(call, "ad_records"));
    }

    private StandInServer.Reply login(StandInServer.Call call) throws IOException {
        JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
        // the device id the login type names: 0 oaid, 1 umid, 2 neither (the Shumei box id)
        String key = body.get(new String[] {"oaid", "umid", "boxId"}[Math.min(2, body.get("loginType").getAsInt())])
                .getAsString();
        if (key.isEmpty()) {
            key = UUID.randomUUID().toString();  // no device id at all: a user of its own
        }
        JsonObject user = null;
        JsonObject data = JsonParser.parseString(Files.readString(
                server.root().resolve(API + "/api/user/users.json"))).getAsJsonObject();
        for (var known : data.getAsJsonArray("users")) {
            if (known.getAsJsonObject().get("device").getAsString().equals(key)) {
                user = known.getAsJsonObject().deepCopy();
            }
        }
        if (user == null) {
            user = newUsers.computeIfAbsent(key, k -> {
                JsonObject made = new JsonObject();
                int uid = 20001 + newUsers.size();
                made.addProperty("device", k);
                made.addProperty("uid", String.valueOf(uid));
                made.addProperty("showUserId", "9" + uid);
                made.addProperty("umInit", true);
                return made;
            });
        }
        user.addProperty("adId", body.get("adId").getAsInt());
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        server.records("logins", user.toString());
        JsonObject reply = user.deepCopy();
        reply.addProperty("token", token);
        return ok(reply);
    }

    private StandInServer.Reply report(StandInServer.Call call, String event) throws IOException {
        return withUser(this, call, user -> {
            server.records("app_reports", "{\"event\":\"" + event + "\",\"uid\":\"" + user.get("uid").getAsString() + "\"}");
            return ok(null);
        });
    }

    private StandInServer.Reply track(StandInServer.Call call, String records) throws IOException {
        return withUser(this, call, user -> {
            JsonObject event = JsonParser.parseString(call.body).getAsJsonObject();
            event.addProperty("uid", user.get("uid").getAsString());
            server.records(records, event.toString());
            return ok(new com.google.gson.JsonPrimitive(true));
        });
    }

    private interface UserReply {
        StandInServer.Reply with(JsonObject user) throws IOException;
    }

    private static StandInServer.Reply withUser(AccountApi api, StandInServer.Call call, UserReply reply) throws IOException {
        String token = call.header("Authorization");
        JsonObject user = token == null ? null : api.tokens.get(token);
        if (user == null) {
            return StandInServer.Reply.json("{\"code\":5003,\"message\":\"token无效或已过期\",\"data\":false}");
        }
        return reply.with(user);
    }

    private static StandInServer.Reply ok(com.google.gson.JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("message", "success");
        reply.add("data", data);
        return StandInServer.Reply.json(reply.toString());
    }
}
