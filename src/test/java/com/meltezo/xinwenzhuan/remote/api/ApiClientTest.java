package com.meltezo.xinwenzhuan.remote.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galriria.base.helper.Pref;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.application.OwnerInfo;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.remote.model.VmChannels;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import io.reactivex.observers.TestObserver;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One API call end to end: ChannelApi.loadChannels goes out through ServiceCache and ApiClient to a
 * local server that the dev setting api_aijia names, with the owner's base-key header and the form
 * the code builds, and the server's {code, message, result} envelope comes back as VmChannels.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** What the server saw of one request. */
    static class Seen {
        String method;
        String path;
        String baseKey;
        Map<String, String> form = new HashMap<>();
    }

    private HttpServer server;
    private final BlockingQueue<Seen> seen = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Seen s = new Seen();
            s.method = exchange.getRequestMethod();
            s.path = exchange.getRequestURI().getPath();
            s.baseKey = exchange.getRequestHeaders().getFirst("base-key");
            for (String pair : readAll(exchange.getRequestBody()).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    s.form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            seen.add(s);
            byte[] body = ("{\"code\":0,\"message\":\"ok\",\"result\":{\"hasBind\":true,"
                    + "\"data\":[{\"typeId\":\"5\",\"name\":\"科技\"},{\"typeId\":\"9\",\"name\":\"体育\"}]}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();

        // The app's delegate over the test Application, as the manifest Application makes it.
        long now = System.currentTimeMillis();
        new App(RuntimeEnvironment.getApplication(), 1, false, now, now, new Intent());
        Pref.init(RuntimeEnvironment.getApplication());
        // The app's dev setting: the news host comes from api_aijia.
        ServerUrls.setEnv("dev");
        Pref.edit().putString("api_aijia", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
        // A signed-in owner, from the stored record that OwnerInfo also reads.
        Pref.edit().putString(OwnerInfo.class.getName(), "{\"userId\":\"10086\",\"ticket\":\"tk-7f3a\"}").commit();
        App.ownerInfo = Pref.load(OwnerInfo.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void channelListGoesOutSignedAndComesBackAsTheModel() throws Exception {
        TestObserver<VmChannels> observer = ChannelApi.getInstance().loadChannels().test();

        Seen request = seen.poll(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        assertEquals("POST", request.method);
        assertEquals("/api/type/list", request.path);
        assertEquals(RequestSigner.buildOwnerSign(), request.baseKey);
        assertFalse(request.baseKey.isEmpty());
        assertEquals("10086", request.form.get("userId"));
        assertEquals("Android", request.form.get("os"));
        assertEquals("3.5.5.5", request.form.get("appCurVersion"));
        assertEquals("com.example.newsapp", request.form.get("pkgname"));

        // The result is delivered on the main thread.
        long end = System.currentTimeMillis() + 10000;
        while (observer.valueCount() == 0 && observer.errorCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        observer.assertNoErrors().assertValueCount(1);
        VmChannels channels = observer.values().get(0);
        assertTrue(channels.hasBind);
        assertEquals(2, channels.data.size());
        assertEquals("5", channels.data.get(0).typeId);
        assertEquals("科技", channels.data.get(0).name);
        assertEquals("体育", channels.data.get(1).name);
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
