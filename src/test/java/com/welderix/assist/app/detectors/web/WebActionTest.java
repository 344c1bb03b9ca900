package com.welderix.assist.app.detectors.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import com.galteria.communication.actions.WebAction;
import com.galteria.communication.actions.WebActionBuilder;
import com.sun.net.httpserver.HttpServer;
import com.welderix.assist.app.NotificationAggregatorService;
import com.welderix.assist.app.api.AppDriver;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.api.WebApiSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Watch;

/**
 * Web actions the watch asks the phone to perform, from the watch stand-in over the link to
 * WebActionListener, against a small server of this test on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActionTest {

    /** "METHOD path header body" of each request the server got. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private String url;
    private Watch watch;
    private ServiceController<NotificationAggregatorService> aggregator;
    private ServiceController<WebActionListener> webActions;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the URL is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A GET sends a null payload, so its log line ends in an empty body, as in "GET
            // /lights watch ".
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("X-Watch") + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            // The length is the two bytes of "ok", written just after.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();

        WebApiSession.start();
        AppDriver.resetSingletons();
        watch = Watch.attach();
        UserManager.getInstance().updateUnitId(Watch.ADDRESS);
        // The listener is started before the link is made.
        webActions = Robolectric.buildService(WebActionListener.class).create().startCommand(0, 1);
        aggregator = AppDriver.link(watch);
    }

    @After
    public void tearDown() {
        webActions.destroy();
        aggregator.destroy();
        watch.detach();
        // Stops at once, with no wait for open exchanges.
        server.stop(0);
    }

    @Test
    public void theWatchsRequestsReachTheServerWithTheirHeadersAndBodies() throws Exception {
        watch.send(action(WebAction.HttpVerb.GET, "/lights", null));
        watch.send(action(WebAction.HttpVerb.PUT, "/lights/1", "{\"on\":true}"));
        watch.send(action(WebAction.HttpVerb.POST, "/scenes", "{\"name\":\"evening\"}"));

        AppDriver.waitFor(() -> requests.size() == 3);
        List<String> got = new ArrayList<>(requests);
        // Sorted so the check does not depend on arrival order; the sort puts GET, POST, PUT in
        // that order.
        Collections.sort(got);
        assertEquals(Arrays.asList("GET /lights watch ", "POST /scenes watch {\"name\":\"evening\"}",
                "PUT /lights/1 watch {\"on\":true}"), got);
    }

    @Test
    public void aDownloadGoesToTheDownloadManagerOutOfSight() throws Exception {
        watch.send(new WebActionBuilder().setUrl(url + "/maps/area.bin").setHttpVerb(WebAction.HttpVerb.DOWNLOAD).build());

        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        AppDriver.waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        // Index 0 is the only request, since the wait above required exactly one.
        DownloadManager.Request request = shadowOf(downloads).getRequest(0); // a test's first download
        assertEquals(url + "/maps/area.bin", shadowOf(request).getUri().toString());
        // The download is set to hidden notification visibility, so it is not shown to the user.
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, shadowOf(request).getNotificationVisibility());
    }

    private WebAction action(WebAction.HttpVerb verb, String path, String payload) {
        // Every action built here carries the X-Watch header "watch", which the server writes into
        // each log line.
        return new WebActionBuilder().setUrl(url + path).addHeader("X-Watch", "watch").setPayload(payload)
                .setHttpVerb(verb).build();
    }
}
