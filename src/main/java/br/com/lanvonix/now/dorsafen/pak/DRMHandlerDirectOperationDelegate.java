/*
 * Implements the operation delegate without a DRM agent session for licenses. initialize answers
 * at once on the calling thread. acquireLicense either returns false before any callback, leaving
 * the caller to report the failure, or sends the HTTP call through OkHttp and reports every
 * outcome on the main thread. Each started acquisition ends with exactly one finished or
 * finishedWithError.
 */
package br.com.lanvonix.now.dorsafen.pak;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import dorsafen.cpak.api.PakCoreDrmAgent;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

/**
 *
 *     runs the DRMHandler operations directly: initialization checks the device DRM agent, and a
 *     license is asked with an HTTP POST to the license server url carried by the request. The
 *     results are reported on the main thread.
 */
public class DRMHandlerDirectOperationDelegate implements DRMHandlerOperationDelegate {

    /**
     * Content type of the license request body, which is built as a JSON object.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String CONTENT_ID = "contentId";
    private static final String PRM_SYNTAX = "prmSyntax";
    private static final String CLIENT_PRIVATE_DATA = "clientPrivateData";
    private static final String CLEAR_PRIVATE_DATA = "clearPrivateData";
    private static final String PERSIST_LICENSE = "persistLicense";
    private static final String IS_POST_DELIVERY = "isPostDelivery";
    private static final String EXPIRATION_DATE = "expirationDate";
    private static final String PRIVATE_DATA = "privateData";

    /**
     * One client serves every request this delegate makes, so its connection pool is shared.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public boolean initialize(final DRMHandlerRequest request, final DRMHandlerResponse response) {
        PakCoreDrmAgent agent = DRMHandlerHelper.getDrmAgent();
        if (agent != null && agent.getState() == PakCoreDrmAgent.EPakState.READY) {
            response.finished();
        } else {
            response.finishedWithError(new DRMHandlerError("DRM agent not ready"));
        }
        // Always true, because the outcome, ready or not, has already gone to the response.
        return true;
    }

    /**
     * Posts the request to its license server. A 2xx answer holding a JSON object adds the
     * license, with "expirationDate" in milliseconds if its rights end; any other answer is an
     * error.
     */
    @Override
    public boolean acquireLicense(final DRMHandlerRequest request, final DRMHandlerResponse response) {
        // Returns false without calling the response, so that no callback runs for a request that
        // was never sent.
        if (request.getServerUrl() == null || request.getContentId() == null) {
            Timber.w("acquireLicense: request without server url or content id");
            return false;
        }
        JsonObject body = new JsonObject();
        body.addProperty(CONTENT_ID, request.getContentId());
        body.addProperty(PRM_SYNTAX, request.getPrmSyntax());
        body.addProperty(CLIENT_PRIVATE_DATA, request.getClientPrivateData());
        body.addProperty(CLEAR_PRIVATE_DATA, request.getClearPrivateData());
        // Booleans are sent as JSON true and false, not as strings.
        body.addProperty(PERSIST_LICENSE, request.getPersistLicense());
        body.addProperty(IS_POST_DELIVERY, request.getIsPostDelivery());
        // The static DRMHandler.licenseServerUrl, when set, replaces the server the request names.
        Request httpRequest = new Request.Builder()
                .url(DRMHandler.licenseServerUrl != null ? DRMHandler.licenseServerUrl : request.getServerUrl())
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Timber.w(e, "acquireLicense: %s", e.getMessage());
                mainHandler.post(() -> response.finishedWithError(new DRMHandlerError("license server unreachable", e)));
            }

            @Override
            public void onResponse(Call call, Response httpResponse) {
                String answer;
                try {
                    // Reads the whole body before the finally block closes it; a missing body
                    // becomes "", which fails the parse at 1249 and is reported as an invalid
                    // answer.
                    answer = httpResponse.body() != null ? httpResponse.body().string() : "";
                } catch (IOException e) {
                    // A failed read goes through the same path as a network failure, and the
                    // finally block still closes the response.
                    onFailure(call, e);
                    return;
                } finally {
                    httpResponse.close();
                }
                // The status is still readable after close, because only the body is released.
                if (!httpResponse.isSuccessful()) {
                    Timber.w("acquireLicense: license refused, HTTP %d", httpResponse.code());
                    mainHandler.post(() -> response.finishedWithError(new DRMHandlerError("license refused: HTTP " + httpResponse.code())));
                    return;
                }
                try {
                    JsonObject json = new JsonParser().parse(answer).getAsJsonObject();
                    // A missing key or JSON null gives a license with no expiration. A number such
                    // as 5000 becomes 5000L, and a non-numeric value throws, which 1261 catches.
                    Long expirationDate = json.has(EXPIRATION_DATE) && !json.get(EXPIRATION_DATE).isJsonNull()
                            ? json.get(EXPIRATION_DATE).getAsLong() : null;
                    DRMLicense license = new DRMLicense(request.getContentId(), request.getPrmSyntax(), expirationDate);
                    // A JSON null here makes getAsString throw, so the whole answer counts as
                    // invalid.
                    String privateData = json.has(PRIVATE_DATA) ? json.get(PRIVATE_DATA).getAsString() : null;
                    // Private data is delivered before licenseAdded, so the handler has it when it
                    // keeps the license.
                    mainHandler.post(() -> {
                        if (privateData != null) {
                            response.setPrivateData(privateData);
                        }
                        response.licenseAdded(license);
                        response.finished();
                    });
                } catch (RuntimeException e) {
                    Timber.w(e, "acquireLicense: invalid license answer");
                    mainHandler.post(() -> response.finishedWithError(new DRMHandlerError("invalid license answer", e)));
                }
            }
        });
        return true;
    }
}
