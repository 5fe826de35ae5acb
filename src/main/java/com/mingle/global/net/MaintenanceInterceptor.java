package com.mingle.global.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.mingle.global.model.ErrorModel;
import com.mingle.global.model.eventbus.ActionTokenInvalidEvent;
import com.mingle.global.model.eventbus.UnderMaintenanceEvent;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches responses for two error cases without changing them: a 503 whose body reports
 * under_maintenance posts an UnderMaintenanceEvent, and a 401 whose body reports an invalid action
 * or Google token posts an ActionTokenInvalidEvent. For the token case, logRequest first builds an
 * HTTP-log-style text of the request, using hasEncodedBody and isPrintableBody to decide whether
 * the body is printed. Every response is returned to the caller as it arrived, and any failure
 * while inspecting it is printed and dropped.
 */
public class MaintenanceInterceptor implements Interceptor {
    private static final Charset UTF_8 = StandardCharsets.UTF_8;

    private boolean hasEncodedBody(Headers headers) {
        // Returns true only for an encoding other than identity or gzip; for example, "br" gives
        // true, while "gzip" or a missing header gives false.
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null &&
           !contentEncoding.equalsIgnoreCase("identity") &&
           !contentEncoding.equalsIgnoreCase("gzip");
    }

    private ErrorModel parseErrorModel(ResponseBody responseBody) {
        try {
            BufferedSource source = responseBody.source();
            // Buffers the whole body; reading from a clone leaves the original buffer unread, so
            // the caller can still consume the response body.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            String bodyString = buffer.clone().readString(UTF_8);
            // Only IOException is caught here; a Gson parse failure propagates to the catch in
            // intercept.
            return new Gson().fromJson(bodyString, ErrorModel.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null when anything throws, and intercept then skips posting the event.
     */
    private String logRequest(Request request, Connection connection) {
        try {
            StringBuilder builder = new StringBuilder();

            RequestBody requestBody = request.body();
            boolean hasRequestBody = requestBody != null;
            // The connection may be null, in which case the protocol is left out of the first
            // line.
            String requestStartMessage =
               request.method() + ' ' + request.url() + (connection != null ? " " + connection.protocol() : "");

            builder.append(requestStartMessage);
            if (hasRequestBody) {
                builder.append(" (")
                   .append(requestBody.contentLength())
                   .append("-byte body)");
            }

            if (hasRequestBody) {
                if (requestBody.contentType() != null) {
                    builder.append("\n")
                       .append("Content-Type: ")
                       .append(requestBody.contentType());
                }
                // contentLength is -1 when the length is unknown, so that header line is omitted.
                if (requestBody.contentLength() != -1) {
                    builder.append("\n")
                       .append("Content-Length: ")
                       .append(requestBody.contentLength());
                }
            }
            Headers headers = request.headers();
            int count = headers.size();
            for (int i = 0; i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    builder.append("\n")
                       .append(headers.name(i))
                       .append(": ")
                       .append(headers.value(i));
                }
            }

            if (!hasRequestBody) {
                builder.append("\n")
                   .append("--> END ")
                   .append(request.method());
            } else if (hasEncodedBody(request.headers())) {
                builder.append("\n")
                   .append("--> END ")
                   .append(request.method())
                   .append(" (encoded body omitted)");
            } else {
                // The body is written into a fresh local buffer, so reading it here doesn't
                // consume the request.
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);

                Charset charset = UTF_8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    // Falls back to UTF-8 when the content type names no charset.
                    charset = contentType.charset(UTF_8);
                }

                if (isPrintableBody(buffer)) {
                    builder.append("\n")
                       .append(buffer.readString(charset))
                       .append("\n")
                       .append("--> END ")
                       .append(request.method())
                       .append(" (")
                       .append(requestBody.contentLength())
                       .append("-byte body)");
                } else {
                    builder.append("\n")
                       .append("--> END ")
                       .append(request.method())
                       .append(" (binary ")
                       .append(requestBody.contentLength())
                       .append("-byte body omitted)");
                }
            }

            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private boolean isPrintableBody(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Only the first 64 bytes are copied, and at most 16 code points are checked; an empty
            // body passes as printable.
            long bufferByteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, bufferByteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }

                int codePoint = prefix.readUtf8CodePoint();
                // Tab, newline and other whitespace controls are allowed; any other ISO control
                // character marks the body as binary.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }

            return true;
        } catch (EOFException e) {
            // A multi-byte UTF-8 sequence cut off at the 64-byte limit throws EOFException and is
            // treated as binary.
            return false;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The request proceeds first; inspection happens only on the response it produces.
        Response response = chain.proceed(request);

        try {
            if (!response.isSuccessful()) {
                // The 503 path parses the body without a null check, unlike the 401 path; a
                // failure there is caught below.
                if (response.code() == 503) {
                    // check error type
                    ErrorModel errorModel = parseErrorModel(response.body());

                    if (errorModel != null && ErrorModel.UNDER_MAINTENANCE.equals(errorModel.getErrorType())) {
                        EventBus.getDefault().post(new UnderMaintenanceEvent(errorModel.getMessage(),
                           errorModel.getStartTime(),
                           errorModel.getEndTime()));
                    }
                } else if (response.code() == 401 && response.body() != null) {
                    ErrorModel errorModel = parseErrorModel(response.body());

                    if (errorModel != null && (ErrorModel.ACTION_TOKEN_INVALID.equals(errorModel.getErrorType()) || ErrorModel.GOOGLE_TOKEN_INVALID.equals(
                       errorModel.getErrorType()))) {
                        // Log text is built only after a matching token error, so successful calls
                        // cost nothing.
                        String loggingMessage = logRequest(request, chain.connection());

                        // A null or empty log text from logRequest means no event is posted.
                        if (!TextUtils.isEmpty(loggingMessage)) {
                            EventBus.getDefault().post(new ActionTokenInvalidEvent(errorModel.getMessage(), loggingMessage));
                        }
                    }
                }
            }
            // other http error codes are ignored
        } catch (Exception e) {
            // Any exception here is printed and swallowed so the response still reaches the
            // caller.
            e.printStackTrace();
        }

        return response;
    }
}
