/*
 * Stand-in for the vendor's MTop gateway (/rest/api3.do) and for the portal and picture hosts
 * (white list, promotion message, pictures). Tests and the demo launcher start it; the SDK only
 * reaches it through KaKaLibConfig.setMTOP_HOST or the JVM's http.proxyHost/http.proxyPort.
 * Every answer is computed from the request and stubserver/stubdata.json. The logo and poster
 * features of the shipped pictures are computed with the same algorithms as the stand-in native
 * library (stubs/native/PosterScanning.c).
 */
package com.cyrarex.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    private static final String DATA_ROOT = "stubserver/";
    private static final String JSON_TYPE = "application/json;charset=UTF-8";
    private static final String TEXT_TYPE = "text/plain;charset=UTF-8";
    /** Largest mean absolute difference per cell for a logo to match. */
    private static final int LOGO_MAX_MEAN_DIFF = 16;

    private static StubServer running;

    private final JSONObject data;
    private final List<Known> logos = new ArrayList<>();
    private final List<Known> posters = new ArrayList<>();
    private final HttpServer server;

    /** A shipped picture's feature with the text answered when it matches. */
    private static class Known {
        final byte[] feature;
        final String content;

        Known(byte[] feature, String content) {
            this.feature = feature;
            this.content = content;
        }
    }

    /** An MTop error, answered as ret "code::message". */
    private static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;

        ApiError(String code, String message) {
            super(code + "::" + message);
        }
    }

    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    private StubServer() throws IOException {
        data = JSON.parseObject(new String(readResource("stubdata.json"), StandardCharsets.UTF_8), Feature.OrderedField);
        for (Object o : data.getJSONArray("logos")) {
            JSONObject logo = (JSONObject) o;
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(readResource("pics/" + logo.getString("picture"))));
            logos.add(new Known(logoFeature(img), logo.getString("content")));
        }
        for (Object o : data.getJSONArray("posters")) {
            JSONObject poster = (JSONObject) o;
            JSONObject content = new JSONObject(true);
            content.put("imgId", poster.getString("imgId"));
            content.put("title", poster.getString("title"));
            content.put("actionList", poster.getJSONArray("actionList"));
            posters.add(new Known(posterFeature(readResource("pics/" + poster.getString("picture"))),
                    content.toJSONString()));
        }

        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(executor);
        server.createContext("/rest/api3.do", this::handleApi);
        server.createContext("/go/rgn/kaka/whitelist.php", ex -> send(ex, 200, TEXT_TYPE,
                String.join("\n", data.getJSONArray("whiteHosts").toJavaList(String.class))));
        server.createContext("/go/rgn/iphone/taobao_huoyan_msg.php", ex -> send(ex, 200, TEXT_TYPE,
                data.getString("message")));
        server.createContext("/pics/", this::handlePicture);
        // The JDK's dispatcher thread takes its daemon flag from the thread that starts the
        // server, so a daemon thread starts it and the server never keeps the JVM running.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    private void handleApi(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        String api = form.get("api");
        JSONObject params = form.get("data") == null ? null : JSON.parseObject(form.get("data"));
        if (params == null) {
            params = new JSONObject();
        }

        JSONArray ret = new JSONArray();
        JSONObject result;
        try {
            result = answer(api == null ? "" : api, params);
            ret.add("SUCCESS::调用成功");
        } catch (ApiError e) {
            result = new JSONObject();
            ret.add(e.getMessage());
        }
        JSONObject reply = new JSONObject(true);
        reply.put("api", api);
        reply.put("v", form.get("v"));
        reply.put("ret", ret);
        reply.put("data", result);
        send(ex, 200, JSON_TYPE, reply.toJSONString());
    }

    private JSONObject answer(String api, JSONObject p) throws ApiError {
        switch (api) {
            case "mtop.etao.kaka.barcode4tb.search":
                return searchBarcode4Taobao(p);
            case "mtop.etao.kaka.barcode.search":
                return searchBarcode(p, false);
            case "mtop.etao.kaka.barcode.search.co":
                return searchBarcode(p, true);
            case "mtop.etao.kaka.dbarcode.search":
            case "mtop.etao.kaka.dbarcode4tb.search":
                return searchQrCode(p, false);
            case "mtop.etao.kaka.dbarcode.search.co":
                return searchQrCode(p, true);
            case "mtop.etao.dbarcode.search":
                return checkUrl(p);
            case "mtop.etao.kaka.mailtrace":
                return mailTrace(p, false);
            case "mtop.etao.kaka.mailtrace.co":
                return mailTrace(p, true);
            case "mtop.etao.kaka.logo.search":
                return searchLogo(p);
            case "mtop.etao.kaka.poster.search":
                return searchPoster(p);
            default:
                throw new ApiError("FAIL_SYS_API_NOT_FOUNDED", "API不存在");
        }
    }

    private JSONObject searchBarcode4Taobao(JSONObject p) throws ApiError {
        String code = barcodeParam(p, false);
        JSONObject product = data.getJSONObject("products").getJSONObject(code);
        JSONObject d = new JSONObject(true);
        d.put("success", product == null || !product.getBooleanValue("searchFails"));
        d.put("barcode", code);
        if (product != null) {
            d.put("keyword", product.getString("keyword"));
            d.put("pic", product.getString("pic"));
            if (product.containsKey("offline")) {
                d.put("offline", product.getString("offline") + "元");
            }
            if (product.containsKey("online")) {
                d.put("online", product.getString("online") + "元");
            }
        }
        return d;
    }

    private JSONObject searchBarcode(JSONObject p, boolean co) throws ApiError {
        String code = barcodeParam(p, co);
        JSONObject product = data.getJSONObject("products").getJSONObject(code);
        JSONObject d = new JSONObject(true);
        if (product == null) {
            d.put("resultCode", "0");
            d.put("barcode", code);
            return d;
        }
        if (product.getBooleanValue("willUpdate")) {
            d.put("resultCode", "2");
            d.put("barcode", code);
            return d;
        }
        d.put("resultCode", "0");
        d.put("keyword", product.getString("keyword"));
        d.put("barcode", code);
        JSONArray cards = new JSONArray();
        JSONObject productCard = new JSONObject(true);
        productCard.put("cardNo", 1);
        productCard.put("title", product.getString("title"));
        productCard.put("pic", product.getString("pic"));
        cards.add(productCard);
        if (product.containsKey("offline")) {
            cards.add(priceCard(4, product.getString("offline"), product.getString("title"), false));
        }
        if (product.containsKey("online")) {
            cards.add(priceCard(8, product.getString("online"), product.getString("onlineTitle"), true));
        }
        d.put("cardList", cards);
        return d;
    }

    private static JSONObject priceCard(int cardNo, String price, String title, boolean lowest) {
        JSONObject auction = new JSONObject(true);
        auction.put("price", price);
        auction.put("title", title);
        if (lowest) {
            auction.put("lowest", "1");
        }
        JSONArray auctions = new JSONArray();
        auctions.add(auction);
        JSONObject card = new JSONObject(true);
        card.put("cardNo", cardNo);
        card.put("auctionList", auctions);
        return card;
    }

    private static String barcodeParam(JSONObject p, boolean co) throws ApiError {
        String code = require(p, "content");
        require(p, "type");
        if (co) {
            require(p, "packId");
        }
        if (!code.matches("[0-9]{8,14}")) {
            throw new ApiError("PARAM_ILLEGAL", "条码格式不正确");
        }
        return code;
    }

    private JSONObject searchQrCode(JSONObject p, boolean co) throws ApiError {
        String content = require(p, "content");
        if (co) {
            require(p, "packId");
        }
        JSONObject d = new JSONObject(true);
        if (httpHost(content) == null) {
            d.put("security", "U");
            return d;
        }
        JSONObject card = new JSONObject(true);
        card.put("cardNo", 41);
        card.put("link", content);
        d.put("security", security(content));
        d.put("card", card);
        return d;
    }

    private JSONObject checkUrl(JSONObject p) throws ApiError {
        String content = require(p, "content");
        JSONObject d = new JSONObject(true);
        d.put("content", content);
        d.put("type", httpHost(content) == null ? "TXT" : "WEB");
        d.put("security", security(content));
        return d;
    }

    private JSONObject mailTrace(JSONObject p, boolean co) throws ApiError {
        String mailNo = require(p, "mailNo");
        if (co) {
            require(p, "packId");
        }
        JSONArray traces = data.getJSONObject("mailTraces").getJSONArray(mailNo);
        JSONObject d = new JSONObject(true);
        d.put("mailNo", mailNo);
        d.put("traces", traces == null ? new JSONArray() : traces);
        return d;
    }

    private JSONObject searchLogo(JSONObject p) throws ApiError {
        byte[] feature = decodeFeature(require(p, "content"));
        require(p, "type");
        JSONObject d = new JSONObject(true);
        if (feature == null || feature.length != 64) {
            return d;
        }
        Known best = null;
        int bestSum = LOGO_MAX_MEAN_DIFF * 64 + 1;
        for (Known logo : logos) {
            int sum = 0;
            for (int i = 0; i < 64; i++) {
                sum += Math.abs((feature[i] & 0xff) - (logo.feature[i] & 0xff));
            }
            if (sum < bestSum) {
                best = logo;
                bestSum = sum;
            }
        }
        if (best != null) {
            d.put("card", card(41, best.content));
        }
        return d;
    }

    private JSONObject searchPoster(JSONObject p) throws ApiError {
        byte[] feature = decodeFeature(require(p, "content"));
        JSONObject d = new JSONObject(true);
        for (Known poster : posters) {
            if (Arrays.equals(feature, poster.feature)) {
                d.put("card", card(50, poster.content));
                break;
            }
        }
        return d;
    }

    private static JSONObject card(int cardNo, String content) {
        JSONObject card = new JSONObject(true);
        card.put("cardNo", cardNo);
        card.put("content", content);
        return card;
    }

    private static String require(JSONObject p, String name) throws ApiError {
        String value = p.getString(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError("PARAM_NULL", "缺少参数" + name);
        }
        return value;
    }

    /** Base64 text, possibly wrapped over lines; null when it is not Base64. */
    private static byte[] decodeFeature(String text) {
        try {
            return Base64.getDecoder().decode(text.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** "W" for a white host or its subdomain, "B" likewise for a black host, else "U". */
    private String security(String content) {
        String host = httpHost(content);
        if (host == null) {
            return "U";
        }
        if (hostListed(host, data.getJSONArray("whiteHosts"))) {
            return "W";
        }
        if (hostListed(host, data.getJSONArray("blackHosts"))) {
            return "B";
        }
        return "U";
    }

    private static boolean hostListed(String host, JSONArray hosts) {
        for (String listed : hosts.toJavaList(String.class)) {
            if (host.equals(listed) || host.endsWith("." + listed)) {
                return true;
            }
        }
        return false;
    }

    /** The lower-case host of an http or https URL, or null for anything else. */
    private static String httpHost(String content) {
        try {
            URL url = new URL(content);
            if ((url.getProtocol().equals("http") || url.getProtocol().equals("https")) && !url.getHost().isEmpty()) {
                return url.getHost().toLowerCase(Locale.ROOT);
            }
        } catch (MalformedURLException e) {
            // not a URL
        }
        return null;
    }

    private void handlePicture(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/pics/".length());
        InputStream in = name.isEmpty() || name.contains("/") ? null
                : StubServer.class.getClassLoader().getResourceAsStream(DATA_ROOT + "pics/" + name);
        if (in == null) {
            send(ex, 404, TEXT_TYPE, "not found: " + name);
            return;
        }
        byte[] bytes;
        try (InputStream stream = in) {
            bytes = stream.readAllBytes();
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readResource(String name) throws IOException {
        InputStream in = StubServer.class.getClassLoader().getResourceAsStream(DATA_ROOT + name);
        if (in == null) {
            throw new IOException("missing resource " + DATA_ROOT + name);
        }
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    /** Same as the native imgTest: eight interleaved FNV-1a words over the bytes, little-endian. */
    private static byte[] posterFeature(byte[] bytes) {
        int[] hv = new int[8];
        for (int k = 0; k < 8; k++) {
            hv[k] = (int) (2166136261L + k);
        }
        for (int j = 0; j < bytes.length; j++) {
            int k = j % 8;
            hv[k] = (hv[k] ^ (bytes[j] & 0xff)) * 16777619;
        }
        byte[] out = new byte[32];
        for (int k = 0; k < 8; k++) {
            for (int b = 0; b < 4; b++) {
                out[k * 4 + b] = (byte) (hv[k] >>> (8 * b));
            }
        }
        return out;
    }

    /** Same as the native GetLogoFeature, over the whole picture's luminance: 8x8 cell averages. */
    private static byte[] logoFeature(BufferedImage img) {
        int w = img.getWidth();
        int h = img.getHeight();
        byte[] out = new byte[64];
        for (int gy = 0; gy < 8; gy++) {
            for (int gx = 0; gx < 8; gx++) {
                long sum = 0;
                int count = 0;
                for (int y = gy * h / 8; y < (gy + 1) * h / 8; y++) {
                    for (int x = gx * w / 8; x < (gx + 1) * w / 8; x++) {
                        int rgb = img.getRGB(x, y);
                        int r = (rgb >> 16) & 0xff;
                        int g = (rgb >> 8) & 0xff;
                        int b = rgb & 0xff;
                        sum += (299 * r + 587 * g + 114 * b) / 1000;
                        count++;
                    }
                }
                out[gy * 8 + gx] = (byte) (sum / count);
            }
        }
        return out;
    }
}
