package com.priratra.chengziqipao.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in, not app code: the books API (AudioApi) as endpoints of StandInServer, on books.example
 * and on library.example (the host BookSummaryKt.hostOf maps the reader hosts to). The books, with
 * their episodes, are data/books.example/books/catalog.json. Book lists page and filter it
 * (category = category_slug, tab = one of the book's tabs, q = words of title, author or
 * description); an unknown category gives an empty page. A book's detail lists its episodes as
 * stored (not in order). An audio episode resolves to a generated WAV tone on assets.example; a
 * "vip" episode answers 403 with an x-diagnostic-id header, an episode of a text book 404.
 * Home config, banners and the listen config are plain data files (config.example, gitee.com).
 */
final class BooksApi {
    private final StandInServer server;

    private BooksApi(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        BooksApi api = new BooksApi(server);
        for (String host : new String[] {"books.example", "library.example"}) {
            server.endpoint(host, "/api/books", call -> api.list(call, false));
            server.endpoint(host, "/api/search", call -> api.list(call, true));
            server.endpoint(host, "/api/books/", api::book);
            server.endpoint(host, "/api/episodes/", api::resolve);
        }
        server.endpoint("assets.example", "/audio/", call -> new StandInServer.Reply(200, "audio/wav", tone(call.path)));
    }

    private JsonArray catalog() throws IOException {
        return JsonParser.parseString(Files.readString(server.root().resolve("books.example/books/catalog.json")))
                .getAsJsonObject().getAsJsonArray("books");
    }

    /** GET /api/books and /api/search: one page of summaries. */
    private StandInServer.Reply list(StandInServer.Call call, boolean search) throws IOException {
        String category = call.query.get("category");
        String tab = call.query.get("tab");
        String q = call.query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        if (search && q.isEmpty()) {
            return StandInServer.Reply.json("{\"items\":[],\"page\":1,\"pageSize\":20,\"hasMore\":false}");
        }
        int page = Math.max(1, intParam(call, "page", 1));
        int pageSize = Math.max(1, intParam(call, "pageSize", 20));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : catalog()) {
            JsonObject book = e.getAsJsonObject();
            if (category != null && !category.isEmpty()
                    && !category.equalsIgnoreCase(book.get("category_slug").getAsString())) continue;
            if (tab != null && !tab.isEmpty() && !book.getAsJsonArray("tabs").toString().contains("\"" + tab + "\"")) continue;
            String text = (book.get("title").getAsString() + " " + book.get("author").getAsString() + " "
                    + book.get("description").getAsString()).toLowerCase(Locale.ROOT);
            if (!q.isEmpty() && !text.contains(q)) continue;
            found.add(book);
        }
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) {
            JsonObject summary = found.get(i).deepCopy();
            summary.remove("episodes");
            summary.remove("tabs");
            items.add(summary);
        }
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        reply.addProperty("page", page);
        reply.addProperty("pageSize", pageSize);
        reply.addProperty("hasMore", page * pageSize < found.size());
        return StandInServer.Reply.json(reply.toString());
    }

    /** GET /api/books/{id}: the detail with episodes; GET /api/books/{id}/refresh: the book's title. */
    private StandInServer.Reply book(StandInServer.Call call) throws IOException {
        String[] parts = call.path.substring("/api/books/".length()).split("/");
        for (JsonElement e : catalog()) {
            JsonObject book = e.getAsJsonObject();
            if (!book.get("id").getAsString().equals(parts[0])) continue;
            if (parts.length > 1 && parts[1].equals("refresh")) {
                return StandInServer.Reply.json("{\"ok\":true,\"id\":" + parts[0] + ",\"title\":\""
                        + book.get("title").getAsString() + "\"}");
            }
            JsonObject detail = book.deepCopy();
            detail.remove("tabs");
            return StandInServer.Reply.json(detail.toString());
        }
        return new StandInServer.Reply(404, "application/json; charset=utf-8", "{\"error\":\"book not found\"}");
    }

    /** GET /api/episodes/{id}/resolve: the episode's media URL and the headers to fetch it with. */
    private StandInServer.Reply resolve(StandInServer.Call call) throws IOException {
        String id = call.path.replaceAll("^/api/episodes/(\\d+)/resolve$", "$1");
        for (JsonElement e : catalog()) {
            JsonObject book = e.getAsJsonObject();
            for (JsonElement ep : book.getAsJsonArray("episodes")) {
                JsonObject episode = ep.getAsJsonObject();
                if (!episode.get("id").getAsString().equals(id)) continue;
                if (episode.has("vip") && episode.get("vip").getAsBoolean()) {
                    StandInServer.Reply reply = new StandInServer.Reply(403, "application/json; charset=utf-8",
                            "{\"error\":\"vip only\"}");
                    reply.headers.put("x-diagnostic-id", "diag-" + id + "-vip");
                    return reply;
                }
                if (!"audio".equals(book.get("type").getAsString())) break;
                return StandInServer.Reply.json("{\"mediaUrl\":\"https://assets.example/audio/" + id
                        + ".wav\",\"mediaType\":\"audio/wav\",\"headers\":{\"Referer\":\"https://books.example/\"}}");
            }
        }
        return new StandInServer.Reply(404, "application/json; charset=utf-8", "{\"error\":\"no media\"}");
    }

    private static int intParam(StandInServer.Call call, String name, int fallback) {
        try {
            return Integer.parseInt(call.query.getOrDefault(name, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** One second of a sine tone (8 kHz, 8-bit mono WAV), its pitch from the path. */
    private static byte[] tone(String path) {
        int rate = 8000;
        double hz = 220 + Math.floorMod(path.hashCode(), 440);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        le(out, 36 + rate, 4);
        out.writeBytes("WAVEfmt ".getBytes());
        le(out, 16, 4);
        le(out, 1, 2);  // PCM
        le(out, 1, 2);  // mono
        le(out, rate, 4);
        le(out, rate, 4);  // bytes per second
        le(out, 1, 2);  // block align
        le(out, 8, 2);  // bits per sample
        out.writeBytes("data".getBytes());
        le(out, rate, 4);
        for (int i = 0; i < rate; i++) {
            out.write(128 + (int) (60 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i) & 0xff);
        }
    }
}
