/*
 * Drives the local back end over plain HttpURLConnection through a whole customer journey: failed
 * and good sign-in, the catalogue, search, then playback with device registration and a rental. A
 * fresh server starts before each test and stops after it. The call helper sends the cookies
 * gathered so far, asserts the status code, stores each Set-Cookie pair and parses the body as a
 * JSON object, so every step relies on the session set up by the earlier ones and the calls must
 * keep this order.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.lanvonix.now.data.api.netApi.NetApiEndpoints;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BackendServerTest {
    private BackendServer server;
    /**
     * Built up as "name=value; " pairs for the Cookie header; it starts empty, so the first
     * request sends an empty header.
     */
    private String base, cookies = "";

    @Before
    public void setUp() throws Exception {
        server = BackendServer.startForApp();
        base = server.getBaseUrl();
    }

    @After
    public void tearDown() { server.stop(); }

    private JsonObject call(String path, String body, int expectedCode) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestProperty("Cookie", cookies);
        if (body != null) {
            // Turning on output makes HttpURLConnection send a POST; calls with no body stay GET.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        assertEquals(path, expectedCode, c.getResponseCode());
        c.getHeaderFields().forEach((k, v) -> {
            // Keeps only the text before the first semicolon, dropping attributes:
            // "JSESSIONID=abc; Path=/" adds "JSESSIONID=abc; ".
            if ("Set-Cookie".equalsIgnoreCase(k)) for (String s : v) cookies += s.split(";")[0] + "; ";
        });
        // HttpURLConnection throws from getInputStream on an error status, so 4xx bodies are read
        // from the error stream instead.
        InputStream in = expectedCode < 400 ? c.getInputStream() : c.getErrorStream();
        // The "\A" delimiter matches only the start of input, so next returns the whole body as
        // one token.
        return new JsonParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
    }

    @Test
    public void signInCatalogueAndPlayback() throws Exception {
        // Ties the app's production endpoint to this server's avsclient path, so the routes below
        // are the ones the app itself calls.
        assertEquals(base + "avsclient/", NetApiEndpoints.PRODUCTION.getUrl());
        JsonObject wrong = call("avsclient/user/authentication", "{\"type\":\"net\",\"username\":\"ana@example.com\",\"password\":\"x\"}", 401);
        assertEquals("WoaError.WoaInvalidLoginError", wrong.getAsJsonObject("response").get("error").getAsString());
        call("avsclient/user/authentication", "{\"type\":\"net\",\"username\":\"ana@example.com\",\"password\":\"senha123\"}", 200);
        assertTrue(cookies.contains("JSESSIONID=") && cookies.contains("avs_cookie="));
        assertEquals("100001", call("avsclient/user/logged?channel=m", null, 200).getAsJsonObject("response").get("crmAccountId").getAsString());

        JsonObject home = call("avsclient/categories/home?channel=m", null, 200).getAsJsonObject("response");
        assertEquals("banners", home.getAsJsonArray("categories").get(0).getAsJsonObject().get("type").getAsString());
        JsonObject page = call("avsclient/categories/movies/contents?layout=MOVIES&channel=m&limit=2&offset=3", null, 200).getAsJsonObject("response");
        assertEquals(4, page.get("total").getAsInt());
        assertEquals("104", page.getAsJsonArray("contents").get(1).getAsJsonObject().get("id").getAsString());
        assertEquals("Cidade Alta", call("avsclient/contents/search?query=cidade&channel=m&limit=15&offset=0&type=SERIE", null, 200)
                .getAsJsonArray("response").get(0).getAsJsonObject().getAsJsonArray("results").get(0).getAsJsonObject().get("title").getAsString());

        String cdn = "avsclient/playback/GetCDN?id=102&channel=m&accountDeviceId=dev1&type=VOD&asJson=Y&skipInfSpan=N";
        // Before the device is registered, GetCDN answers 403; after RegisterDevice the very same
        // request succeeds.
        assertEquals("ACN_3180", call(cdn, null, 403).get("status").getAsString());
        assertEquals("OK", call("AVS/besc?action=RegisterDevice&username=Ana&pairingEnabled=Y&channel=m&accountDeviceId=dev1&accountDeviceIdType=DEVICEID", null, 200)
                .get("resultCode").getAsString());
        String src = call(cdn, null, 200).getAsJsonObject("response").get("src").getAsString();
        // The returned source points back at this server, so the playlist can be fetched directly.
        assertTrue(src.startsWith(base + "stream/"));
        HttpURLConnection playlist = (HttpURLConnection) new URL(src).openConnection();
        assertTrue(new Scanner(playlist.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("media.m3u8"));
        // Item 101 is still refused with the device registered; the first rental attempt fails,
        // and only after paid is set does the rental go through and the product show as available
        // to watch.
        assertEquals("ACN_3034", call(cdn.replace("id=102", "id=101"), null, 403).get("status").getAsString());
        assertEquals("ACN_8005", call("AVS/besc?action=PurchaseItem&channel=m&itemId=rent-101&paymentTypeId=2", null, 200).get("errorDescription").getAsString());
        server.paid = true;
        call("AVS/besc?action=PurchaseItem&channel=m&itemId=rent-101&paymentTypeId=2", null, 200);
        assertTrue(call("avsclient/contents/product/101?channel=m", null, 200).getAsJsonObject("response").getAsJsonObject("watch").get("available").getAsBoolean());
    }
}
