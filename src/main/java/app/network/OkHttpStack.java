/*
 * Volley HTTP stack that runs each request through OkHttp. executeRequest derives a client from
 * HttpClientProvider with the request's timeout, then copies the request's own headers followed by
 * Volley's additional headers. applyMethod sets the method and body. The call runs synchronously
 * on the calling thread, and the status, headers and body stream are wrapped in Volley's
 * HttpResponse.
 */
package app.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import network.HttpClientProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpStack extends BaseHttpStack {

    /**
     * OkHttp requires a body for POST, PUT and PATCH, so a null Volley body becomes an empty byte
     * array. MediaType.parse returns null for an unparsable type, leaving the body without a
     * content type.
     */
    private static RequestBody createRequestBody(com.android.volley.Request<?> request) throws AuthFailureError {
        final byte[] body = request.getBody();
        if (body == null) return RequestBody.create(new byte[0], MediaType.parse(request.getBodyContentType()));

        return RequestBody.create(body, MediaType.parse(request.getBodyContentType()));
    }

    /**
     * Headers are copied in order, and repeated names stay separate; for example, two Set-Cookie
     * lines give two Header objects.
     */
    private List<Header> toVolleyHeaders(Headers okHeaders) {
        List<Header> result = new ArrayList<>();
        for (int i = 0, size = okHeaders.size(); i < size; ++i) {
            String name = okHeaders.name(i);
            String value = okHeaders.value(i);
            if (name != null) {
                result.add(new Header(name, value));
            }
        }

        return result;
    }

    private static void applyMethod(Request.Builder builder, com.android.volley.Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            // If the body is null, the builder keeps its default method, GET.
            case com.android.volley.Request.Method.DEPRECATED_GET_OR_POST: {
                // Ensure backwards compatibility. Volley assumes a request with a null body is a GET
                byte[] body = request.getBody();
                if (body != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), body));
                }

                break;
            }

            case com.android.volley.Request.Method.GET: {
                builder.get();
                break;
            }

            case com.android.volley.Request.Method.DELETE: {
                // DELETE gets a body, which is empty when the request has none.
                builder.delete(createRequestBody(request));
                break;
            }

            case com.android.volley.Request.Method.POST: {
                builder.post(createRequestBody(request));
                break;
            }

            case com.android.volley.Request.Method.PUT: {
                builder.put(createRequestBody(request));
                break;
            }

            case com.android.volley.Request.Method.HEAD: {
                builder.head();
                break;
            }

            case com.android.volley.Request.Method.OPTIONS: {
                // OPTIONS and TRACE are sent without a body.
                builder.method("OPTIONS", null);
                break;
            }

            case com.android.volley.Request.Method.TRACE: {
                builder.method("TRACE", null);
                break;
            }

            case com.android.volley.Request.Method.PATCH: {
                builder.patch(createRequestBody(request));
                break;
            }

            default: {
                // This is thrown before any network call, for a method code outside Volley's
                // constants.
                throw new IllegalStateException("Unknown method type.");
            }
        }
    }

    @Override
    public HttpResponse executeRequest(com.android.volley.Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // newBuilder yields a builder whose timeout changes do not alter the provider's client,
        // while the built copy still shares its connection pool.
        final OkHttpClient.Builder client = HttpClientProvider.INSTANCE.buildHttpClient().newBuilder();
        // The same value limits each phase separately. For example, Volley's 2500 ms default
        // allows up to 2.5 s each to connect, write and read.
        final long timeoutMs = request.getTimeoutMs();
        client.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        client.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        client.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        final Request.Builder okRequestBuilder = new Request.Builder();
        okRequestBuilder.url(request.getUrl());

        Map<String, String> headers = request.getHeaders();

        for (final String name : headers.keySet()) {
            // addHeader appends rather than replaces, so a name present in both maps is sent
            // twice.
            okRequestBuilder.addHeader(name, headers.get(name));
        }
        // Volley fills additionalHeaders with conditional headers such as If-None-Match and
        // If-Modified-Since when a cached entry exists.
        for (final String name : additionalHeaders.keySet()) {
            okRequestBuilder.addHeader(name, additionalHeaders.get(name));
        }


        // The Volley tag is attached to the OkHttp request so the call can be matched by the same
        // tag.
        okRequestBuilder.tag(request.getTag());

        applyMethod(okRequestBuilder, request);
        final Call call = client.build().newCall(okRequestBuilder.build());
        // This blocks until headers arrive; connection or timeout failures surface as IOException
        // to Volley.
        final Response okResponse = call.execute();

        int responseCode = okResponse.code();

        ResponseBody body = okResponse.body();

        // The stream is handed to Volley, which reads the body from it.
        InputStream responseStream = body == null ? null : body.byteStream();
        // OkHttp reports -1 when the length is unknown, for example for chunked responses.
        int contentLength = body == null ? 0 : (int) body.contentLength();
        return new HttpResponse(
                responseCode,
                toVolleyHeaders(okResponse.headers()),
                contentLength,
                responseStream);

    }
}
