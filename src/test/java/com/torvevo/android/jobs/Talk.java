package com.torvevo.android.jobs;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;

/** A second user's socket.io connection, as their phone holds it: joins a chat, says things, hears "room". */
final class Talk implements AutoCloseable {
    private final Socket socket;
    private final String myId;
    /** The "room" messages heard, as {chatId, message, dateTime, messageFrom}. */
    final List<JSONObject> heard = new CopyOnWriteArrayList<>();

    Talk(String token, String myId) throws Exception {
        this.myId = myId;
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.query = "token=" + token;
        // websocket from the start: an event sent while polling upgrades to websocket is at times lost
        options.transports = new String[]{WebSocket.NAME};
        socket = IO.socket(System.getProperty("socket.url"), options);
        CountDownLatch connected = new CountDownLatch(1);
        socket.on(Socket.EVENT_CONNECT, args -> connected.countDown());
        socket.on("room", args -> heard.add(((JSONObject) args[0]).optJSONObject("chat")));
        socket.connect();
        assertTrue("socket did not connect", connected.await(10, TimeUnit.SECONDS));
    }

    /** Joins the chat with the other profile; answers its chat id ("" when there is none). */
    String join(String hisId) throws Exception {
        return (String) ask("startChat", hisId);
    }

    /** Sends a text to the joined chat; answers the server's reply. */
    JSONObject say(String text) throws Exception {
        return (JSONObject) ask("room", new JSONObject().put("text", text).put("myId", myId));
    }

    private Object ask(String event, Object data) throws Exception {
        Object[] reply = new Object[1];
        CountDownLatch done = new CountDownLatch(1);
        socket.emit(event, data, (Ack) args -> {
            reply[0] = args[0];
            done.countDown();
        });
        assertTrue(event + " got no answer", done.await(10, TimeUnit.SECONDS));
        return reply[0];
    }

    @Override
    public void close() {
        socket.off();
        socket.disconnect();
    }
}
