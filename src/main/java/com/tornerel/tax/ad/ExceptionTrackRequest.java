/*
 * Represents one exception-tracking POST to the track endpoint and the handling of its response.
 * Every input is captured as a final field when the object is built. onPrepareRequestParameters
 * combines the common request fields with an ext object whose "exceptions" array holds a single
 * record. onResult logs the outcome and, when request tracking is enabled in CustomTagStorage,
 * reports a RequestEvent whose duration is measured from startTimeMillis.
 */
package com.tornerel.tax.ad;

import android.content.Context;

import com.tornerel.tax.log.LogUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExceptionTrackRequest implements RequestTask {
    public final Context context;
    public final String exCode;
    public final String exInfo;
    public final String exTime;
    public final String exSpendTime;
    public final JSONObject extras;
    public final String token;
    /**
     * Base time for the duration reported in onResult, where the elapsed time is
     * System.currentTimeMillis() minus this value, so it must come from the same clock.
     */
    public final long startTimeMillis;
    public final AdContext adContext;
    public final String appId;
    public final String appKey;

    public ExceptionTrackRequest(Context context, String appId, String appKey, String exCode, String exInfo,
       String exTime, String exSpendTime, JSONObject extras, String token,
       long startTimeMillis, AdContext adContext) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        this.exCode = exCode;
        this.exInfo = exInfo;
        this.exTime = exTime;
        this.exSpendTime = exSpendTime;
        this.extras = extras;
        this.token = token;
        this.startTimeMillis = startTimeMillis;
        this.adContext = adContext;
    }

    @Override
    public HttpRequest onPrepareRequestParameters() {
        HttpRequest httpRequest = new HttpRequest(HttpMethod.POST);
        httpRequest.url = ApiUrls.getTrackUrl();
        httpRequest.headers = AdRequestHelper.getHeaders();
        RequestParams requestParameters = new RequestParams();
        Context context = this.context;
        String appId = this.appId;
        String appKey = this.appKey;
        {
            requestParameters.appId = appId;
            requestParameters.appKey = appKey;
            // The app id and key are placed on the params first, and then the helper fills in the
            // shared fields for this context.
            AdRequestHelper.fillCommonParams(context, requestParameters);
        }
        try {
            JSONObject extJson = new JSONObject();
            extJson.put("ex_code", this.exCode);
            extJson.put("ex_info", this.exInfo);
            extJson.put("ex_time", this.exTime);
            extJson.put("ex_spend_time", this.exSpendTime);
            // The app session is read from the CustomTagStorage singleton when the request is
            // prepared, not when this object is constructed.
            extJson.put("app_session", CustomTagStorage.getInstance().getAppSession());
            // Extra keys are copied after the fixed fields, so an extra named ex_code, ex_info,
            // ex_time, ex_spend_time or app_session replaces the fixed value.
            if (this.extras != null) {
                Iterator<String> iterator = this.extras.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = this.extras.opt(key);
                    extJson.put(key, value);
                }
            }
            // The record is wrapped as {"exceptions":[record]}, so ext always carries a
            // one-element array.
            JSONObject rootJson = new JSONObject();
            JSONArray exceptionsArray = new JSONArray();
            exceptionsArray.put(extJson);
            rootJson.put("exceptions", exceptionsArray);
            requestParameters.token = this.token;
            requestParameters.setExt(rootJson);
        } catch (Exception e) {
        }
        // The body is built even when the JSON block threw, and in that case neither the token nor
        // the ext was set on the params.
        httpRequest.body = requestParameters.build();
        return httpRequest;
    }

    @Override
    public void onResult(int statusCode, int resultCode, String exMsg, String desc) {
        LogUtil.v("tornerel", "send track result code : [" + resultCode + "], msg : " + exMsg);
        // Reporting is skipped unless the global trackRequestEnabled flag is on, and any exception
        // while building or sending the event is swallowed.
        if (CustomTagStorage.getInstance().trackRequestEnabled) {
            try {
                RequestInfo requestInfo = new RequestInfo();
                // Success is judged by HTTP status alone: 302 gives "1" and SUCCESS, while 404
                // gives "2" and NETWORK_RESP_NOT_SUCCESS. resultCode appears only in the log line.
                requestInfo.result = statusCode >= 200 && statusCode < 400 ? "1" : "2";
                requestInfo.url = ApiUrls.getTrackUrl();
                requestInfo.code = this.exCode;
                requestInfo.retryCount = 0;
                // The elapsed time since startTimeMillis becomes the event duration, and the retry
                // count is fixed at 0.
                RequestEvent requestEvent = requestInfo.toEvent(System.currentTimeMillis() - this.startTimeMillis);
                requestEvent.errorCode = statusCode >= 200 && statusCode < 400 ? ErrorCode.SUCCESS : ErrorCode.NETWORK_RESP_NOT_SUCCESS;
                AdRequestHelper.report(requestEvent.withAdContext(this.adContext));
            } catch (Exception e) {
            }
        }
    }
}
