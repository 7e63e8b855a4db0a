/*
 * Receives VastManager results for one ad load and writes them into the shared AdHolder.
 * onVastVideoConfigurationPrepared only sends a VAST load report through the holder's event
 * tracker. onVastVideoDownloadResult either builds a VastVideoAd from the holder's request data
 * and calls onAdLoaded, or calls onAdLoadFailed with the error code. Reported times are measured
 * from startTimeMillis.
 */
package com.tornerel.tax.ad;

import android.text.TextUtils;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.vast.VastConfig;
import com.tornerel.tax.vast.VastManager;

public class VastManagerCallback implements VastManager.VastManagerListener {
    public final AdHolder adHolder;
    public final long startTimeMillis;

    public VastManagerCallback(AdHolder adHolder, long startTimeMillis) {
        this.adHolder = adHolder;
        this.startTimeMillis = startTimeMillis;
    }

    @Override
    public void onVastVideoConfigurationPrepared(VastConfig vastConfig, ErrorCode errorCode, long duration) {
        LogUtil.sensitiveD("", "onVastVideoConfigurationPrepared " + (vastConfig == null ? "null" : vastConfig.toJsonString()));

        // A config with a non-empty local media file path counts as a successful load.
        if (vastConfig != null && !TextUtils.isEmpty(vastConfig.getDiskMediaFileUrl())) {
            // The retry count is the number of retried downloads plus one, so 2 retried downloads
            // report 3, and a file served from cache reports 0.
            int retryCount = vastConfig.getDownloadRetriedCount() + 1;
            if (vastConfig.isDownloadFromCache()) {
                retryCount = 0;
            }
            if (this.adHolder.eventTracker != null) {
                this.adHolder.eventTracker.trackVastLoad(1, System.currentTimeMillis() - startTimeMillis,
                        retryCount, ErrorCode.SUCCESS.getCode(), "", duration);
            }
        } else {
            // On failure the retry count stays 0 when there is no config, and the report carries
            // the error's code and compatible message.
            int retryCount = 0;
            if (vastConfig != null) {
                retryCount = vastConfig.getDownloadRetriedCount() + 1;
            }
            if (this.adHolder.eventTracker != null) {
                this.adHolder.eventTracker.trackVastLoad(1, System.currentTimeMillis() - startTimeMillis,
                        retryCount, errorCode.getCode(), errorCode.getMessageCompatibility(true), duration);
            }
        }
    }

    @Override
    public void onVastVideoDownloadResult(boolean success, VastConfig vastConfig, ErrorCode errorCode) {
        if (success) {
            // The config is stored on the holder before the builder reads it back from there, so
            // the ad is built with this download's config.
            adHolder.vastConfig = vastConfig;

            VastAdParams.Builder builder = new VastAdParams.Builder();
            builder.context = TorneRelAds.getContext();
            builder.adRequest = adHolder.adRequest;
            builder.bidResponse = adHolder.bidResponse;
            builder.vastConfig = adHolder.vastConfig;
            builder.adConfig = adHolder.adConfig;
            builder.eventTracker = adHolder.eventTracker;
            builder.adId = adHolder.adId;
            builder.extras = adHolder.extras;
            builder.adType = 1;
            builder.loadListener = adHolder.loadListener;
            VastAdParams params = new VastAdParams(builder);
            adHolder.videoAd = new VastVideoAd(params);

            // Report whether the media file is cached
            if (adHolder.loadListener != null) {
                // onAdLoaded fires whether or not a file is cached; the flag is true only when the
                // config exists and has a non-empty disk media file URL.
                boolean isCachingReady = vastConfig != null && !TextUtils.isEmpty(vastConfig.getDiskMediaFileUrl());
                adHolder.loadListener.onAdLoaded(isCachingReady);
            }
        } else {
            if (adHolder.loadListener != null) {
                // Nothing is set on the holder on this path, and the listener just receives the
                // error code.
                adHolder.loadListener.onAdLoadFailed(errorCode);
            }
        }
    }

    @Override
    public void onVastVideoDownloadStart() {

    }
}
