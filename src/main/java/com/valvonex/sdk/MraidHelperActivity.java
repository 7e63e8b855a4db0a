/*
 * A helper activity that rebuilds an Intent from its string extras "action", "data" and "extras",
 * starts it, and finishes once the user comes back. The first onResume only arms finishOnResume,
 * and the next one fires the finished event for requestId and closes the activity. If parsing or
 * launching throws, the same event fires at once and the activity finishes.
 */
package com.valvonex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.safedk.android.utils.Logger;
import com.valvonex.sdk.ad.mraid.MraidEventManager;
import com.valvonex.sdk.util.Vlog;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class MraidHelperActivity extends Activity {

    private static final String LOG_TAG = "MraidHelperActivity";

    /**
     * Stays false until the first onResume, which runs right after the target has been launched.
     * Only a later resume, meaning a return to this activity, triggers finishing.
     */
    private AtomicBoolean finishOnResume;
    private String requestId;

    public MraidHelperActivity() {
        finishOnResume = new AtomicBoolean(false);
        requestId = null;
    }

    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The window feature must be requested before the window's decor is created, which is why
        // this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestId = getIntent().getStringExtra("requestId");
        String action = getIntent().getStringExtra("action");
        String data = getIntent().getStringExtra("data");
        String extras = getIntent().getStringExtra("extras");

        Vlog.v(LOG_TAG, "Starting activity with intent action=" + action + ", data=" + data + ", and extras=" + extras);

        try {
            Intent intent = new Intent(action);
            // When data or extras is missing, Uri.parse or the JSONObject constructor throws, and
            // the catch below finishes the activity.
            intent.setData(Uri.parse(data));
            // Each key is expected to map to an object of the form {"type":..., "value":...}. For
            // example, {"n":{"type":"Integer","value":5}} becomes the int extra n=5. Entries whose
            // value is not an object are skipped.
            JSONObject extrasJSON = new JSONObject(extras);
            Iterator<String> extraKeys = extrasJSON.keys();
            while (extraKeys.hasNext()) {
                String key = extraKeys.next();
                JSONObject value = extrasJSON.optJSONObject(key);
                if (value != null) {
                    if ("Boolean".equals(value.opt("type"))) {
                        // The opt getters fall back to false, 0 or NaN when "value" is missing or
                        // cannot be converted.
                        intent.putExtra(key, value.optBoolean("value"));
                    } else if ("Integer".equals(value.opt("type"))) {
                        intent.putExtra(key, value.optInt("value"));
                    } else if ("Long".equals(value.opt("type"))) {
                        intent.putExtra(key, value.optLong("value"));
                    } else if ("Float".equals(value.opt("type"))
                            || "Double".equals(value.opt("type"))) {
                        // Both Float and Double are stored as a double extra.
                        intent.putExtra(key, value.optDouble("value"));
                    } else if ("String".equals(value.opt("type"))) {
                        intent.putExtra(key, value.optString("value"));
                    } else {
                        // Any other type, or a missing type, is stored as the value's string form.
                        // For example, {"type":"Array","value":[1,2]} becomes "[1,2]", and a
                        // missing value becomes a null String extra.
                        intent.putExtra(key, value.opt("value") != null ? value.opt(
                                "value").toString() : null);
                    }
                }
            }
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/valvonex/sdk/MraidHelperActivity;->startActivity(Landroid/content/Intent;)V");
            // Failures here, such as no activity matching the intent, fall through to the catch as
            // well.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Tells the MRAID side that the helper has finished, even when the launch failed,
            // passing a requestId that may be null.
            MraidEventManager.fireHelperActivityFinishedEvent(requestId);
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!finishOnResume.get()) {
            finishOnResume.set(true);
        } else if (finishOnResume.get()) {
            MraidEventManager.fireHelperActivityFinishedEvent(requestId);
            this.finish();
        }
    }

}
