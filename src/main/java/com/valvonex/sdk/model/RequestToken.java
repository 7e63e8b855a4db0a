package com.valvonex.sdk.model;

import android.text.TextUtils;

import java.util.UUID;

/**
 * Token object used to associate ad requests with responses. Combines a uuid and a zone id with a
 * creation timestamp so that a token can be checked for expiry.
 */
public class RequestToken {

    /** Uuid */
    private String id;

    /** Zone id */
    private Integer zoneId;

    /** Creation time in epoch */
    private long timestamp;

    /**
     * Public constructor for the token.
     */
    public RequestToken(final Integer zoneId) {
        this(zoneId, UUID.randomUUID().toString());
    }

    /**
     * Public constructor for the token with an explicit ID.
     */
    public RequestToken(final Integer zoneId, final String id) {
        // A null zone becomes 0, so equals() and hashCode() can unbox zoneId without a null check.
        this.zoneId = zoneId == null ? 0 : zoneId;
        // A null or empty id is replaced with a fresh random UUID.
        this.id = TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
        this.timestamp = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    /**
     * Determines if the token is older than the given number of milliseconds.
     */
    public boolean hasExpired(final long millis) {
        // Uses a strict comparison on wall-clock time. Created at 1000 and checked at 1500 with
        // millis 500, the token has not expired; at 1501 it has.
        return (System.currentTimeMillis() - timestamp) > millis;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final RequestToken that = (RequestToken)o;

        // The timestamp is left out, so tokens with the same zone and id are equal whatever their
        // age.
        return zoneId.equals(that.zoneId) && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        int result = 7;
        result = 31 * result + zoneId;
        result = 31 * result + id.hashCode();
        return result;
    }
}
