package org.prebid.mobile.logging;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

/**
 * RemoteLogger is a singleton class responsible for handling and sending error logs to a remote logging service.
 * It provides methods for logging various types of ad-related failures and exceptions.
 */
public class RemoteLogger {

    private static final String TAG = "RemoteLogger";

    @Nullable
    private static RemoteLogger instance;

    @NonNull
    private final RemoteLoggingService loggingService;

    /**
     * Constructs a new RemoteLogger instance.
     */
    private RemoteLogger() {
        this.loggingService = new RemoteLoggingService();
    }

    /**
     * Gets the singleton instance of the RemoteLogger.
     *
     * @return The RemoteLogger instance.
     */
    @SuppressWarnings("WeakerAccess")
    @NonNull
    public static synchronized RemoteLogger getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new RemoteLogger();
        }
        return instance;
    }

    /**
     * Determines if the given AdException should be filtered out and not logged.
     *
     * @param exception The AdException to check.
     * @return true if the exception should be filtered, false otherwise.
     */
    private boolean shouldFilterException(@Nullable AdException exception) {
        // A null exception is never filtered; it is logged with no error message.
        if (exception == null) return false;
        // Only this exact type string is dropped, and it is dropped before any log is built or
        // sent.
        return Objects.equals(exception.getType(), "Bid invalid");
    }

    /**
     * Logs an advertising failure and sends it to the remote logging service.
     *
     * @param exception     The AdException that occurred.
     * @param adUnitId      The ad unit ID associated with the failure.
     * @param bidResponse   The bid response associated with the failure.
     * @param errorStage    The stage of the ad lifecycle where the error occurred.
     */
    @SuppressWarnings("WeakerAccess")
    public void logAdFailure(
        @Nullable AdException exception,
        @Nullable String adUnitId,
        @Nullable BidResponse bidResponse,
        @NonNull RemoteLog.ErrorStage errorStage
    ) {
        if (shouldFilterException(exception)) return;

        // Building or sending can throw; the error is only written to the local log, so reporting
        // never breaks the ad flow that called it.
        try {
            RemoteLog log = createRemoteLog(exception, adUnitId, bidResponse);
            // Set after creation because createRemoteLog does not take the stage.
            log.errorStage = errorStage;
            loggingService.sendRemoteLog(log);
        } catch (Exception e) {
            LogUtil.error(TAG, "Failed to log ad failure: " + e.getMessage());
        }
    }

    /**
     * Logs an ad load failure.
     *
     * @param exception     The AdException that occurred.
     * @param adUnitId      The ad unit ID associated with the failure.
     * @param bidResponse   The bid response associated with the failure.
     */
    public void logAdLoadFailed(
        @Nullable AdException exception,
        @Nullable String adUnitId,
        @Nullable BidResponse bidResponse
    ) {
        logAdFailure(exception, adUnitId, bidResponse, RemoteLog.ErrorStage.LOAD);
    }

    /**
     * Logs an ad display failure.
     *
     * @param exception     The AdException that occurred.
     * @param adUnitId      The ad unit ID associated with the failure.
     * @param bidResponse   The bid response associated with the failure.
     */
    public void logAdDisplayFailed(
        @Nullable AdException exception,
        @Nullable String adUnitId,
        @Nullable BidResponse bidResponse
    ) {
        logAdFailure(exception, adUnitId, bidResponse, RemoteLog.ErrorStage.SHOW);
    }

    /**
     * Logs a general exception that occurred in a specified operation.
     *
     * @param throwable     The Throwable that was caught.
     * @param operationName The name of the operation where the exception occurred.
     */
    public void logException(@NonNull Throwable throwable, @NonNull String operationName) {
        // Embeds throwable.toString(), e.g. "init failed: java.lang.IllegalStateException: boom".
        String errorMessage = operationName + " failed: " + throwable;
        LogUtil.error(TAG, errorMessage);

        AdException exception = new AdException("SDK internal error", errorMessage);
        // With no ad unit and no bid response, this log carries only the error, account and device
        // fields.
        logAdFailure(exception, null, null, RemoteLog.ErrorStage.UNKNOWN);
    }

    /**
     * Creates a RemoteLog object with the provided information.
     *
     * @param exception     The AdException that occurred.
     * @param adUnitId      The ad unit ID associated with the log.
     * @param bidResponse   The bid response associated with the log.
     * @return A populated RemoteLog object.
     */
    @NonNull
    private RemoteLog createRemoteLog(
        @Nullable AdException exception,
        @Nullable String adUnitId,
        @Nullable BidResponse bidResponse
    ) {
        // The constructor presets deviceOS to "Android"; setDeviceInfo runs after and appends the
        // release, keeping the preset if reading the release throws.
        RemoteLog log = new RemoteLog();
        setErrorInfo(log, exception);
        setAdUnitId(log, adUnitId);
        setAccountId(log);
        setBidInfo(log, bidResponse);
        setDeviceInfo(log);
        return log;
    }

    /**
     * Sets the error information in the RemoteLog.
     *
     * @param log       The RemoteLog to update.
     * @param exception The AdException containing the error information.
     */
    private void setErrorInfo(@NonNull RemoteLog log, @Nullable AdException exception) {
        if (exception != null) {
            log.errorMessage = exception.getMessage();
        }
    }

    /**
     * Sets the ad unit ID in the RemoteLog.
     *
     * @param log       The RemoteLog to update.
     * @param adUnitId  The ad unit ID to set.
     */
    private void setAdUnitId(@NonNull RemoteLog log, @Nullable String adUnitId) {
        if (adUnitId != null) {
            log.adUnitId = adUnitId;
        }
    }

    /**
     * Sets the account ID in the RemoteLog.
     *
     * @param log The RemoteLog to update.
     */
    private void setAccountId(@NonNull RemoteLog log) {
        // Read when the log is built, so it reflects the account id set at that moment.
        log.accountId = PrebidMobile.getPrebidServerAccountId();
    }

    /**
     * Sets the bid information in the RemoteLog.
     *
     * @param log           The RemoteLog to update.
     * @param bidResponse   The BidResponse containing the bid information.
     */
    private void setBidInfo(@NonNull RemoteLog log, @Nullable BidResponse bidResponse) {
        if (bidResponse == null) return;

        Bid winningBid = bidResponse.getWinningBid();
        if (winningBid == null) return;

        // Prefers the Prebid-generated bid id and falls back to the bid's own id when it is null.
        String prebidBidId = winningBid.getPrebid().getPrebidBidId();
        log.bidId = prebidBidId != null ? prebidBidId : winningBid.getId();
        // Stays null when the targeting map has no "hb_bidder" entry.
        log.demandSource = winningBid.getPrebid().getTargeting().get("hb_bidder");

        // Only the first advertiser domain is kept; an empty array leaves adomain unset.
        if (winningBid.getAdomain().length > 0) {
            log.adomain = winningBid.getAdomain()[0];
        }
    }

    /**
     * Sets the device information in the RemoteLog.
     *
     * @param log The RemoteLog to update.
     */
    private void setDeviceInfo(@NonNull RemoteLog log) {
        try {
            log.deviceOS = "Android " + Build.VERSION.RELEASE;
        } catch (Exception e) {
            LogUtil.warning(TAG, "Failed to get Android version: " + e.getMessage());
        }
    }
}
