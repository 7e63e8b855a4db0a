/*
 * Converts a Gson JSON object into an AdResponse by reading each snake_case key with a typed
 * helper that falls back to the matching default of a no-argument AdResponse. Every helper first
 * calls getElement, which treats an absent key and an explicit JSON null alike, so both give the
 * default. Strings and numbers are accepted interchangeably for scalar fields, and any other shape
 * yields the default rather than an exception. List fields are deserialized element by element
 * through the Gson context, dropping elements that fail or come back null.
 */
package io.oblatec.internal.adresponse

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

class AdResponseDeserializer : JsonDeserializer<AdResponse> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): AdResponse {
        // A missing or non-object root, such as an array or a bare string, gives an AdResponse
        // with every field at its default.
        if (json == null || !json.isJsonObject) {
            return AdResponse()
        }
        val obj = json.asJsonObject
        // Built once so each read below can take the AdResponse constructor default for its own
        // field.
        val emptyAdResponse = AdResponse()

        val payload = readStringValue(obj, "payload", emptyAdResponse.payload)

        val cpm = readDouble(obj, "cpm", emptyAdResponse.cpm)

        val adm = readStringValue(obj, "adm", emptyAdResponse.adm)

        val mediaFile = readStringValue(obj, "media_file", default = emptyAdResponse.mediaFile)

        val companionHtmlResource =
            readStringValue(obj, "companion_html_resource", emptyAdResponse.companionHtmlResource)

        val companionStaticResource =
            readStringValue(obj, "companion_static_resource", emptyAdResponse.companionStaticResource)

        val impressionTracking: List<TrackingEvent?>? =
            readList(
                o = obj,
                n = "impression_tracking",
                cls = TrackingEvent::class.java,
                context = context,
                default = emptyAdResponse.impressionTracking,
            )

        val clickTracking: List<TrackingEvent?>? =
            readList(
                o = obj,
                n = "click_tracking",
                cls = TrackingEvent::class.java,
                context = context,
                default = emptyAdResponse.clickTracking,
            )

        val trackingEvents =
            readList(obj, "tracking_events", TrackingEvent::class.java, context, emptyAdResponse.trackingEvents)

        val adVerifications =
            readList(obj, "ad_verifications", Verification::class.java, context, emptyAdResponse.adVerifications)

        val clickThrough = readStringValue(obj, "click_through", default = emptyAdResponse.clickThrough)

        // readString and readStringValue give the same result here: a string as is, a number as
        // its text, otherwise the default.
        val rewardedGrantedCallbackUrl =
            readString(obj, "reward_granted_callback_url", emptyAdResponse.rewardGrantedCallbackUrl)

        val rewardedRejectedCallbackUrl =
            readString(obj, "reward_rejected_callback_url", emptyAdResponse.rewardRejectedCallbackUrl)

        // A float read, so 1.5 and the string "1.5" both give 1.5f, while "fast" or an object
        // keeps the default.
        val mediaFileSpeed = readFloat(obj, "media_file_speed", default = emptyAdResponse.mediaFileSpeed)

        return AdResponse(
            payload = payload,
            cpm = cpm,
            adm = adm,
            mediaFile = mediaFile,
            companionHtmlResource = companionHtmlResource,
            companionStaticResource = companionStaticResource,
            impressionTracking = impressionTracking,
            clickTracking = clickTracking,
            trackingEvents = trackingEvents,
            adVerifications = adVerifications,
            clickThrough = clickThrough,
            rewardGrantedCallbackUrl = rewardedGrantedCallbackUrl,
            rewardRejectedCallbackUrl = rewardedRejectedCallbackUrl,
            mediaFileSpeed = mediaFileSpeed
        )
    }

    fun getElement(
        o: JsonObject,
        n: String,
    ): JsonElement? {
        val e = o[n]
        // Turns JsonNull into null so callers need only one check for absent or null keys.
        return if (e != null && !e.isJsonNull) e else null
    }

    fun readString(
        o: JsonObject,
        n: String,
        default: String
    ): String {
        val e = getElement(o, n) ?: return default
        return when {
            e.isJsonPrimitive && e.asJsonPrimitive.isString -> e.asString
            e.isJsonPrimitive && e.asJsonPrimitive.isNumber -> e.asNumber.toString()
            else -> default
        }
    }

    fun readStringValue(o: JsonObject, n: String, default: String): String {
        val e = getElement(o, n) ?: return default
        val value = when {
            e.isJsonPrimitive && e.asJsonPrimitive.isString -> e.asString
            e.isJsonPrimitive && e.asJsonPrimitive.isNumber -> e.asNumber.toString()
            else -> null
        }
        return value ?: default
    }

    fun readDouble(o: JsonObject, n: String, default: Double): Double {
        val e = getElement(o, n) ?: return default
        return when {
            e.isJsonPrimitive && e.asJsonPrimitive.isNumber -> e.asDouble
            // A quoted number such as "0.75" is parsed, and unparsable text falls back to default
            // instead of throwing.
            e.isJsonPrimitive && e.asJsonPrimitive.isString -> e.asString.toDoubleOrNull() ?: default
            else -> default
        }
    }

    fun readFloat(
        o: JsonObject,
        n: String,
        default: Float,
    ): Float {
        val e = getElement(o, n) ?: return default
        return when {
            e.isJsonPrimitive && e.asJsonPrimitive.isNumber -> e.asFloat
            e.isJsonPrimitive && e.asJsonPrimitive.isString -> e.asString.toFloatOrNull() ?: default
            else -> default
        }
    }

    /**
     * Read a list of successfully deserialized objects.
     *
     * @param o The JSON object containing the field
     * @param n The field name
     * @param cls The class type of list elements
     * @param context Deserialization context
     * @param default Default value if field is missing or not an array
     * @return List of successfully deserialized objects, or default if field is missing or not an array
     */
    fun <T> readList(
        o: JsonObject,
        n: String,
        cls: Class<T>,
        context: JsonDeserializationContext,
        default: List<T>?,
    ): List<T>? {
        val e = getElement(o, n) ?: return default
        // A single object in place of an array is not wrapped, so the whole field falls back to
        // default.
        if (!e.isJsonArray) return default
        val arr = e.asJsonArray
        val result = mutableListOf<T>()
        for (item in arr) {
            // Each element is tried on its own, so a failing element is skipped while the rest
            // still load; three elements with a failing middle one give a two-item list.
            try {
                val d = context.deserialize<T>(item, cls)
                // Null results are left out, so the list holds no nulls even though callers type
                // it as List<TrackingEvent?>.
                if (d != null) result.add(d)
            } catch (_: Exception) {
            }
        }
        // A present array always gives a fresh list, empty when no element survived, never the
        // default.
        return result
    }
}
