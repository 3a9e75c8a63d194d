/*
 * Runs one POST through an OkHttp client whose first interceptor is HttpLogInterceptor. It then
 * checks the entry added to the static logs list: URL, status, request JSON and response text. The
 * caller must still be able to read the response body.
 */
package app.httplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpLogInterceptorTest {

    @After
    public void tearDown() {
        // enabled and logs are static, so they are reset after each test to keep state from
        // reaching the next one.
        HttpLogInterceptor.enabled = false;
        HttpLogInterceptor.logs.clear();
    }

    @Test
    public void recordsPostBodyAndResponseAndLeavesBodyReadable() throws Exception {
        HttpLogInterceptor.enabled = true;
        // The second interceptor answers in place of a server, so nothing leaves the process.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HttpLogInterceptor())
                .addInterceptor(chain -> new Response.Builder()
                        .request(chain.request())
                        .protocol(Protocol.HTTP_1_1)
                        .code(201)
                        .message("Created")
                        .body(ResponseBody.create("{\"id\":7,\"name\":null}",
                                MediaType.get("application/json")))
                        .build())
                .build();

        Response response = client.newCall(new Request.Builder()
                .url("http://127.0.0.1/app/user/login")
                .post(RequestBody.create("{\"account\":\"a@b.c\"}",
                        MediaType.get("application/json; charset=utf-8")))
                .build()).execute();

        // The body is read after the logger has read it, so the interceptor must leave it
        // readable.
        assertEquals("{\"id\":7,\"name\":null}", response.body().string());
        HttpLogEntry entry = HttpLogInterceptor.logs.get(0);
        assertEquals("http://127.0.0.1/app/user/login", entry.url);
        assertEquals(201, entry.statusCode);
        assertEquals("a@b.c", JSON.parseObject(entry.requestParams).getString("account"));
        assertTrue(entry.responseBody.contains("\"name\":null"));
        // The stored response keeps null fields and spans several lines.
        assertTrue(entry.responseBody.contains("\n"));
    }
}
