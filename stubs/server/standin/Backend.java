// Stand-in for the cloud backend (REST and socket.io) and the thermostat's setup API, served on https://127.0.0.1:443.
package standin;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

/**
 * One TLS port answers the REST paths, socket.io ("get"/"post" with the request envelope, acked
 * with {"body":...}) and the device's /scan and /configure. After a call changes a house or a user,
 * the sockets that fetched it get an "endpoint" / "user" event {"verb":"updated","id":..,"data":{changed flat keys}}.
 */
public class Backend {
    public static final State STATE = new State();
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static SocketIOServer server;

    public static synchronized void start() {
        if (server != null) return;
        // A copy of this class in another class loader (another test sandbox) may hold the port.
        Object old = System.getProperties().get("standin.stop");
        if (old instanceof Runnable) ((Runnable) old).run();
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(443);
        config.getSocketConfig().setReuseAddress(true);
        // The app's socket client gives up on a long poll after 10 s of silence (OkHttp's read
        // timeout); pings every 5 s keep a connection that is still on polling alive.
        config.setPingInterval(5000);
        config.setAllowCustomRequests(true);
        config.setSSLProtocol("TLS");
        config.setKeyStoreFormat("PKCS12");
        config.setKeyStorePassword("changeit");
        try {
            config.setKeyStore(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server = new SocketIOServer(config);
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(PACKET_HANDLER, "standin", new Http());
            }
        });
        DataListener<JsonNode> rpc = Backend::answer;
        server.addEventListener("get", JsonNode.class, rpc);
        server.addEventListener("post", JsonNode.class, rpc);
        server.start();
        final SocketIOServer running = server;
        System.getProperties().put("standin.stop", (Runnable) running::stop);
    }

    static void push(String room, String event, JsonObject payload) {
        if (server != null) server.getRoomOperations(room).sendEvent(event, node(payload));
    }

    private static void answer(SocketIOClient client, JsonNode data, AckRequest ack) {
        JsonObject env = JsonParser.parseString(data.toString()).getAsJsonObject();
        JsonObject headers = env.get("headers") instanceof JsonObject ? env.getAsJsonObject("headers") : new JsonObject();
        JsonObject body = STATE.call(URI.create(State.s(env, "url")).getPath(), State.s(headers, "authToken"),
                env.get("data") instanceof JsonObject ? env.getAsJsonObject("data") : null);
        if (body.get("user") instanceof JsonObject) client.joinRoom("user:" + State.s(body.getAsJsonObject("user"), "id"));
        if (body.get("endpoint") instanceof JsonObject) client.joinRoom("endpoint:" + State.s(body.getAsJsonObject("endpoint"), "id"));
        if (body.has("endpoints")) for (JsonElement e : body.getAsJsonArray("endpoints")) client.joinRoom("endpoint:" + State.s(e.getAsJsonObject(), "id"));
        if (ack.isAckRequested()) ack.sendAckData(node(State.obj("statusCode", 200, "body", body)));
    }

    private static JsonNode node(JsonObject o) {
        try {
            return MAPPER.readTree(o.toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers every HTTP request outside /socket.io/ from the state. */
    static class Http extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (!(msg instanceof FullHttpRequest) || ((FullHttpRequest) msg).uri().startsWith(server.getConfiguration().getContext() + "/")) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest req = (FullHttpRequest) msg;
            try {
                QueryStringDecoder q = new QueryStringDecoder(req.uri());
                String text;
                if (q.path().equals("/scan") || q.path().equals("/configure")) {
                    text = STATE.device(q.path(), q.parameters());
                } else {
                    JsonElement d = JsonParser.parseString(req.content().toString(StandardCharsets.UTF_8));
                    text = STATE.call(q.path(), req.headers().get("authToken"), d instanceof JsonObject ? (JsonObject) d : null).toString();
                }
                FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, STATE.down ? HttpResponseStatus.SERVICE_UNAVAILABLE : HttpResponseStatus.OK, Unpooled.copiedBuffer(text, StandardCharsets.UTF_8));
                res.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json; charset=utf-8");
                HttpUtil.setContentLength(res, res.content().readableBytes());
                if (HttpUtil.isKeepAlive(req)) ctx.writeAndFlush(res);
                else ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
            } finally {
                req.release();
            }
        }
    }
}
