// Stands in for Pusher's web socket: the Pusher protocol for public channels, over Java-WebSocket on loopback.
package stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

final class PusherSocket extends WebSocketServer {
    final CountDownLatch started = new CountDownLatch(1);
    private int sockets;

    PusherSocket() {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("stub.pusher.port", 0)));
        setReuseAddr(true);
    }

    private static String message(String event, String channel, String data) throws JSONException {
        JSONObject m = new JSONObject().put("event", event).put("data", data);
        return (channel == null ? m : m.put("channel", channel)).toString();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        socket.setAttachment(ConcurrentHashMap.newKeySet());
        try {
            // Unlike Pusher, whose socket ids are two unrelated numbers, this id repeats one
            // connection counter, so the third connection gets "3.3".
            socket.send(message("pusher:connection_established", null, new JSONObject().put("socket_id", ++sockets + "." + sockets).put("activity_timeout", 120).toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        try {
            JSONObject m = new JSONObject(text);
            Object d = m.opt("data");
            JSONObject data = d instanceof JSONObject ? (JSONObject) d : d instanceof String && ((String) d).startsWith("{") ? new JSONObject((String) d) : new JSONObject();
            Set<String> channels = socket.getAttachment();
            switch (m.getString("event")) {
                case "pusher:subscribe":
                    channels.add(data.getString("channel"));
                    // Any channel is accepted without checking an auth signature, whereas Pusher
                    // refuses private- and presence- channels whose auth is missing or wrong.
                    socket.send(message("pusher_internal:subscription_succeeded", data.getString("channel"), "{}"));
                    break;
                case "pusher:unsubscribe":
                    channels.remove(data.optString("channel"));
                    break;
                case "pusher:ping":
                    socket.send(message("pusher:pong", null, "{}"));
                    break;
                default:
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Sends an event to every connection subscribed to the channel. */
    void push(String channel, String event, JSONObject data) throws JSONException {
        for (WebSocket socket : getConnections()) {
            Set<String> channels = socket.getAttachment();
            if (channels != null && channels.contains(channel)) socket.send(message(event, channel, data.toString()));
        }
    }

    boolean subscribed(String channel) {
        for (WebSocket socket : getConnections()) {
            Set<String> channels = socket.getAttachment();
            if (channels != null && channels.contains(channel)) return true;
        }
        return false;
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
