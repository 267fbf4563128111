// Stand-in for WeChat's OAuth server (api.weixin.qq.com cannot be had here): answers WeiXinLogin's
// two GETs, each answer computed from the request. Point WeiXinLogin at it with the system property
// xblmagic.weixin.oauth set to the URL that start returns.
package com.youban.xblmagic.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

public class WeiXinOAuthServer {
    private static HttpServer server;

    /** Starts on the port (0 = any free port) and returns the base URL, e.g. http://127.0.0.1:8766. */
    public static String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> query = BackendServer.parseForm(exchange.getRequestURI().getRawQuery());
                try {
                    if (path.equals("/sns/oauth2/access_token")) {
                        send(exchange, token(query));
                    } else if (path.equals("/sns/userinfo")) {
                        send(exchange, userInfo(query));
                    } else {
                        BackendServer.send(exchange, 404, "text/plain", new byte[0]);
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static JsonObject token(Map<String, String> query) {
        String appId = query.get("appid");
        String code = query.get("code");
        // Unlike WeChat, which checks that the secret belongs to the appid and accepts each code
        // once, this only checks presence, so the same code always yields the same openid and
        // token.
        if (appId == null || query.get("secret") == null || code == null || code.isEmpty()
                || !"authorization_code".equals(query.get("grant_type"))) {
            return error(40029, "invalid code");
        }
        String openId = String.format("o%08x", (appId + ":" + code).hashCode());
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", accessToken(openId));
        answer.addProperty("expires_in", 7200);
        answer.addProperty("refresh_token", "refresh_" + accessToken(openId));
        answer.addProperty("openid", openId);
        answer.addProperty("scope", "snsapi_userinfo");
        return answer;
    }

    private static JsonObject userInfo(Map<String, String> query) {
        String openId = query.get("openid");
        if (openId == null || !accessToken(openId).equals(query.get("access_token"))) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("openid", openId);
        answer.addProperty("nickname", "微信用户" + openId.substring(1, 5));
        answer.addProperty("sex", 1);
        answer.addProperty("province", "");
        answer.addProperty("city", "");
        answer.addProperty("country", "CN");
        answer.addProperty("headimgurl", "http://127.0.0.1/wx/" + openId + ".png");
        answer.add("privilege", new JsonArray());
        return answer;
    }

    private static String accessToken(String openId) {
        return String.format("token_%08x", ("token:" + openId).hashCode());
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", code);
        answer.addProperty("errmsg", message);
        return answer;
    }

    private static void send(HttpExchange exchange, JsonObject answer) throws IOException {
        BackendServer.send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
    }
}
