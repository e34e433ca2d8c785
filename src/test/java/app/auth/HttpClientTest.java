package app.auth;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class HttpClientTest {

    @Test
    public void formPostSendsUrlEncodedFieldsAndReturnsTheAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] echo = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, echo.length);
            exchange.getResponseBody().write(echo);
            exchange.close();
        });
        server.start();
        try {
            URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/login");
            InputStream answer = new HttpClient().postForm(null, url,
                    Arrays.asList(new BasicNameValuePair("user id", "a&b"), new BasicNameValuePair("pin", "1=2")));
            assertEquals("POST application/x-www-form-urlencoded user+id=a%26b&pin=1%3D2",
                    new String(answer.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals("GET null ", new String(new HttpClient().openStream(null, url).readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }
}
