/*
 * Stand-in for the T store's IAP SDK (IapPlugin) and the T store billing service behind it, which
 * are not rebuilt. It reads the request that the plug-in built and answers later on the main
 * thread. It answers unpaid: a payment gets result code "9100", unless a test's own call to
 * payNextPayment() makes the next one succeed with "0000". A command gets a response that names
 * its method and product, with nothing bought; one without a method gets onError.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin {

    public interface RequestCallback {
        void onResponse(IapResponse data);

        void onError(String reqid, String errcode, String errmsg);
    }

    private static boolean nextPaymentPaid;
    private static int lastRequestId;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Both arguments are ignored in this stub; in the T store SDK, the mode picks the development
     * or the release billing server.
     */
    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    /** For a test's own call only: the next payment is paid. */
    public static void payNextPayment() {
        nextPaymentPaid = true;
    }

    public Bundle sendPaymentRequest(String request, RequestCallback callback) {
        boolean paid = nextPaymentPaid;
        nextPaymentPaid = false;
        return answer(request, callback, (requestId, fields) -> new JSONObject()
                .put("identifier", requestId)
                .put("method", "purchase")
                .put("result", new JSONObject()
                        .put("code", paid ? "0000" : "9100")
                        .put("message", paid ? "purchased" : "payment was not made")
                        .put("product", fields.getString("productId"))));
    }

    public Bundle sendCommandRequest(String request, RequestCallback callback) {
        return answer(request, callback, (requestId, fields) -> {
            String method = fields.getString("method");
            if (method.isEmpty()) {
                throw new JSONException("no method in request");
            }
            return new JSONObject()
                    .put("identifier", requestId)
                    .put("method", method)
                    .put("result", new JSONObject()
                            .put("code", "0000")
                            .put("message", "")
                            .put("product", new JSONArray().put(new JSONObject()
                                    .put("id", fields.getString("productId"))
                                    .put("purchased", false))));
        });
    }

    private interface Answer {
        JSONObject make(String requestId, JSONObject fields) throws JSONException;
    }

    private Bundle answer(String request, RequestCallback callback, Answer answer) {
        String requestId = String.valueOf(++lastRequestId);
        try {
            IapResponse response = new IapResponse(answer.make(requestId, new JSONObject(request)).toString());
            mainHandler.post(() -> callback.onResponse(response));
        } catch (JSONException e) {
            mainHandler.post(() -> callback.onError(requestId, "9002", e.getMessage()));
        }
        Bundle req = new Bundle();
        req.putString("req.id", requestId);
        return req;
    }
}
