/* Replacement backend for the app's server (which can't be had): an HTTP server (netty) for the calls of
   networking/RESTApis and a socket.io server (netty-socketio) for live chat and notifications, both
   answering from one in-memory Store. Settings are system properties: backend.httpPort (8099),
   backend.socketPort (8100), backend.host (127.0.0.1), backend.admins (admin e-mails, comma-separated),
   backend.catalogue (stubs/server/catalogue.json). */
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

import backend.Store.Chat;
import backend.Store.Message;
import backend.Store.Profile;
import backend.Store.User;

public class Server {
    private static Server running;
    /** Kept across stop()/start() in one JVM, so a restarted server still knows its users. */
    private static Store kept;

    private final Store store;
    private final Api api;
    private final SocketIOServer sockets;
    private EventLoopGroup boss, workers;
    private Channel http;

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    public static synchronized Server start() throws Exception {
        if (running != null) return running;
        String host = System.getProperty("backend.host", "127.0.0.1");
        int httpPort = Integer.getInteger("backend.httpPort", 8099), socketPort = Integer.getInteger("backend.socketPort", 8100);
        if (kept == null) {
            Set<String> admins = new HashSet<>();
            for (String a : System.getProperty("backend.admins", "admin@example.com").split(",")) {
                if (!a.trim().isEmpty()) admins.add(a.trim().toLowerCase());
            }
            File catalogue = new File(System.getProperty("backend.catalogue", "stubs/server/catalogue.json"));
            kept = new Store(catalogue, "http://" + host + ":" + httpPort, admins);
        }
        Server server = new Server(kept, host, socketPort);
        server.startHttp(host, httpPort);
        server.sockets.start();
        log("HTTP on http://" + host + ":" + httpPort + ", socket.io on http://" + host + ":" + socketPort
                + ", admins " + kept.admins);
        running = server;
        return server;
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    private Server(Store store, String host, int socketPort) {
        this.store = store;
        this.api = new Api(store);
        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(socketPort);
        config.getSocketConfig().setReuseAddress(true);
        sockets = new SocketIOServer(config);
        sockets.addConnectListener(this::onConnect);
        sockets.addEventListener("startChat", String.class, (client, hisId, ack) -> {
            String chatId = startChat(client, hisId);
            if (ack.isAckRequested()) ack.sendAckData(chatId == null ? "" : chatId);
        });
        sockets.addEventListener("room", JsonNode.class, (client, data, ack) -> {
            ObjectNode reply = room(client, data == null ? "" : data.path("text").asText(""));
            if (ack.isAckRequested()) ack.sendAckData(reply);
        });
        store.notifier = (profileId, payload) -> sockets.getRoomOperations("profile:" + profileId).sendEvent("notification", payload);
    }

    public Store store() {
        return store;
    }

    public synchronized void stop() {
        sockets.stop();
        if (http != null) http.close().syncUninterruptibly();
        boss.shutdownGracefully().syncUninterruptibly();
        workers.shutdownGracefully().syncUninterruptibly();
        synchronized (Server.class) {
            if (running == this) running = null;
        }
        log("stopped");
    }

    // ---- socket.io ----

    /** The client connects with ?token=<token>; it then hears its own channel "profile:<id>". */
    private void onConnect(SocketIOClient client) {
        Profile p;
        synchronized (store) {
            User u = store.auth(client.getHandshakeData().getSingleUrlParam("token"));
            p = store.profileOf(u);
        }
        if (p == null) {
            client.disconnect();
            return;
        }
        client.set("profileId", p.id);
        client.joinRoom("profile:" + p.id);
    }

    /** Joins the chat room of this user and hisId (leaving the previous one); null if there is no such chat. */
    private String startChat(SocketIOClient client, String hisId) {
        String me = client.get("profileId");
        if (me == null || hisId == null) return null;
        Chat c;
        synchronized (store) {
            c = store.chatBetween(me, hisId.replace(me, ""));
        }
        if (c == null || c.unmatched) return null;
        String previous = client.get("chatId");
        if (previous != null && !previous.equals(c.chatId)) client.leaveRoom(previous);
        client.set("chatId", c.chatId);
        client.joinRoom(c.chatId);
        return c.chatId;
    }

    /** Stores a message of the joined chat, sends it to the room, sender included, and notifies the recipient. */
    private ObjectNode room(SocketIOClient client, String text) {
        String me = client.get("profileId"), chatId = client.get("chatId");
        ObjectNode reply = Store.JSON.createObjectNode();
        Message m = new Message();
        synchronized (store) {
            Chat c = chatId == null ? null : store.chats.get(chatId);
            if (c == null || c.unmatched || text.trim().isEmpty()) {
                reply.put("message", "Cannot send message.");
                reply.put("error", "Cannot send message.");
                return reply;
            }
            m.chatId = chatId;
            m.messageFrom = me;
            m.message = text;
            m.dateTime = Store.now();
            store.messages.add(m);
            c.lastMessage = text;
            c.lastTime = m.dateTime;
        }
        ObjectNode chat = reply.putObject("chat");
        chat.put("chatId", m.chatId);
        chat.put("message", m.message);
        chat.put("dateTime", m.dateTime);
        chat.put("messageFrom", m.messageFrom);
        sockets.getRoomOperations(chatId).sendEvent("room", reply);
        String other = chatId.replace(me, "");
        synchronized (store) {
            store.notify(other, "message", "You have a new message from " + store.nameOf(me) + ".", me, chatId);
        }
        return reply;
    }

    // ---- HTTP ----

    private void startHttp(String host, int port) throws InterruptedException {
        boss = new NioEventLoopGroup(1);
        workers = new NioEventLoopGroup(4);
        http = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(32 * 1024 * 1024), new HttpHandler());
                    }
                }).bind(host, port).sync().channel();
    }

    private class HttpHandler extends SimpleChannelInboundHandler<FullHttpRequest> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) {
            QueryStringDecoder uri = new QueryStringDecoder(req.uri());
            Map<String, String> params = new HashMap<>();
            Map<String, Api.Upload> files = new HashMap<>();
            for (Map.Entry<String, List<String>> e : uri.parameters().entrySet()) params.put(e.getKey(), e.getValue().get(0));
            Api.Reply reply;
            try {
                if (req.content().isReadable()) readBody(req, params, files);
                reply = api.handle(req.method().name(), uri.path(), req.headers().get(HttpHeaderNames.AUTHORIZATION), params, files);
            } catch (Exception e) {
                log("error on " + req.method() + " " + uri.path() + ": " + e);
                reply = Api.error(500, "Server error.");
            }
            log(req.method() + " " + uri.path() + " -> " + reply.status);
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(reply.status),
                    Unpooled.wrappedBuffer(reply.body));
            if (reply.contentType != null) res.headers().set(HttpHeaderNames.CONTENT_TYPE, reply.contentType);
            HttpUtil.setContentLength(res, reply.body.length);
            if (HttpUtil.isKeepAlive(req)) {
                res.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
                ctx.writeAndFlush(res);
            } else {
                ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
            }
        }

        /** x-www-form-urlencoded and multipart bodies: fields into params, files into files. */
        private void readBody(FullHttpRequest req, Map<String, String> params, Map<String, Api.Upload> files) throws Exception {
            String type = req.headers().get(HttpHeaderNames.CONTENT_TYPE, "");
            if (!type.contains("multipart/") && !type.contains("x-www-form-urlencoded")) return;
            HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), req, StandardCharsets.UTF_8);
            try {
                for (InterfaceHttpData d : decoder.getBodyHttpDatas()) {
                    if (d instanceof FileUpload) {
                        FileUpload f = (FileUpload) d;
                        Api.Upload up = new Api.Upload();
                        up.bytes = f.get();
                        up.filename = f.getFilename();
                        up.contentType = f.getContentType();
                        files.put(f.getName(), up);
                    } else if (d instanceof Attribute) {
                        params.put(d.getName(), ((Attribute) d).getValue());
                    }
                }
            } finally {
                decoder.destroy();
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }
}
