/*
 * Posts a prebid id and the current app session to a URL, parses the reply as a BidResponse and
 * delivers the outcome to the listener inside the callback. Every path calls
 * AdRequestHelper.reportRequest once before notifying. Success goes to the main thread as a
 * PrebidResultTask; failures go through notifyPrebidFailed. On a successful parse the shared
 * AdContext is also filled from the response.
 */
package com.tornerel.tax.ad;

import android.text.TextUtils;

import com.tornerel.tax.log.LogUtil;

import org.json.JSONObject;

public class PrebidFetchTask implements Runnable {
    public final long startTime;
    public final String prebidId;
    public final PrebidCallback callback;
    public final String requestUrl;
    public final AdContext adContext;

    public PrebidFetchTask(String prebidId, String requestUrl, long startTime, AdContext prebidContext, PrebidCallback callback) {
        this.prebidId = prebidId;
        this.requestUrl = requestUrl;
        this.startTime = startTime;
        this.adContext = prebidContext;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("prebid_id", prebidId);
            requestBody.put("app_session_current", CustomTagStorage.getInstance().getCurrentSession());
            HttpRequest request = new HttpRequest(HttpMethod.POST);
            request.url = requestUrl;
            request.headers = AdRequestHelper.getHeaders();
            request.body = requestBody;
            HttpResponse response = AdRequestHelper.execute(request, 1);
            // A null response is reported with request status "2" before the listener hears of the
            // failure.
            if (response == null) {
                ErrorCode errorCode = ErrorCode.TASK_RESULT_EMPTY.setMessage("fetch payload failed: empty result");
                AdRequestHelper.reportRequest(requestUrl, startTime, adContext, "2", errorCode);
                // Every path casts callback to AdRequestHelper.PrebidFetchCallback to reach its
                // listener, so callers must pass that type.
                AdRequestHelper.notifyPrebidFailed(((AdRequestHelper.PrebidFetchCallback) callback).listener, errorCode);
                return;
            }

            // Built from the HTTP code, status, message and body; the null check further down
            // covers the case where no code results.
            ErrorCode errorCode = ErrorCode.convertFromResponseStatus(response.httpCode, response.status, response.message, response.body);
            // Depends only on the HTTP code: 204 gives "1", while 302 or 500 gives "2". A 200 with
            // a nonzero status is therefore reported as "1" even though the listener is told of
            // failure.
            String requestStatus = response.httpCode >= 200 && response.httpCode < 300 ? "1" : "2";

            if (response.status != 0 || TextUtils.isEmpty(response.body)) {
                AdRequestHelper.reportRequest(requestUrl, startTime, adContext, requestStatus, errorCode);
                AdRequestHelper.notifyPrebidFailed(((AdRequestHelper.PrebidFetchCallback) callback).listener, errorCode);
                return;
            }

            String responseText = response.body;
            BidResponse bidResponse = null;
            String errorMsg = "";
            // Parse errors are caught into errorMsg rather than thrown, so reportRequest still
            // runs for a malformed body.
            try {
                bidResponse = BidResponse.fromJson(new JSONObject(responseText));
                if (bidResponse == null) {
                    errorMsg = "parse response failed";
                } else if (adContext != null) {
                    // Done before reportRequest, so the report receives a context already filled
                    // from this response.
                    adContext.setResponse(bidResponse);
                }
            } catch (Exception e) {
                errorMsg = "parse response failed: " + e.getMessage();
            }

            AdRequestHelper.reportRequest(requestUrl, startTime, adContext, requestStatus, errorCode);

            if (bidResponse != null) {
                TaskExecutor.runOnMainThread(new PrebidResultTask(((AdRequestHelper.PrebidFetchCallback) callback).listener, responseText, bidResponse));
            } else {
                // A code derived from the response status takes precedence over the parse message.
                if (errorCode == null) {
                    errorCode = ErrorCode.AD_CONTENT_PARSE_FAILED.setMessage(errorMsg);
                }
                AdRequestHelper.notifyPrebidFailed(((AdRequestHelper.PrebidFetchCallback) callback).listener, errorCode);
            }

        } catch (Exception e) {
            // Any other exception, including one from building the request, is reported as
            // INTERNAL_ERROR with status "2".
            LogUtil.d("BidPrebidNetwork", "fetch Payload error: " + e);
            ErrorCode errorCode = ErrorCode.INTERNAL_ERROR.setMessage("fetch payload failed: " + e.getMessage())
                    .setException(e);
            AdRequestHelper.reportRequest(requestUrl, startTime, adContext, "2", errorCode);
            AdRequestHelper.notifyPrebidFailed(((AdRequestHelper.PrebidFetchCallback) callback).listener, errorCode);
        }
    }
}
