/*
 * Connects Android audio state to a Unity player: it tracks music-stream volume, headphone
 * connection and transient audio focus. When system settings or the headphone state change, it
 * runs a shared Runnable on the UI thread. setAudioManager must run first, because it obtains the
 * AudioManager, builds and registers the device callback, reads maxVolume, registers the settings
 * observer and creates the focus listener. The other methods use the fields it sets. onPause and
 * onResume switch the settings observer and suppress notifications while paused, and onDestroy
 * unregisters both observers.
 */
package com.evtavio.androidaudiomobplugin;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Extends ContentObserver so the instance can register itself for Settings.System changes;
 * super(null) gives it no Handler.
 */
class AudioController extends ContentObserver {
    private AudioManager audioManager = null;
    /**
     * Static, so a callback set through any instance replaces the one every instance notifies.
     */
    private static Runnable volumeChangedCallback;
    private AudioFocusRequest audioFocusRequest = null;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = null;
    private AudioDeviceCallback audioDeviceCallback;

    /**
     * Starts false and changes only when a device callback reruns updateHeadphoneState.
     */
    private boolean areHeadphonesConnected = false;
    /**
     * Highest STREAM_MUSIC index, used to convert between the 0..1 fraction and the integer index.
     */
    private int maxVolume = 0;

    private Context context = null;
    private boolean isObserverRegistered = false;
    private boolean isPaused = false;

    public AudioController() {
        super(null);
    }

    public void setAudioManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Setup modern audio device callback
        setupAudioDeviceCallback();

        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // A null Handler delivers device callbacks on the main looper. The callback was built
        // above, before this registration.
        audioManager.registerAudioDeviceCallback(audioDeviceCallback, null);

        registerContentObserver();
        // The listener points to an empty handler, so focus changes have no effect. Its non-null
        // value is what enables requestAudioFocus.
        audioFocusChangeListener = this::OnAudioFocusChange;
    }

    public void setCallbacks(Runnable volumeChangedCallback) {
        AudioController.volumeChangedCallback = volumeChangedCallback;
    }

    public boolean getHeadphonesConnectedState() {
        return areHeadphonesConnected;
    }

    /**
     * Returns a fraction of the maximum; for example, index 7 of 15 gives about 0.467.
     */
    public float getDeviceVolume() {
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
    }

    public void setDeviceVolume(float volume) {
        if(volume < 0 || volume > 1) {
            return;
        }
        // Values outside 0..1 return silently above. Math.ceil rounds up, so 0.5 with a maximum of
        // 15 gives 7.5, which becomes 8, and any value above 0 gives at least index 1.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Math.ceil((double) volume * maxVolume), AudioManager.FLAG_SHOW_UI);
    }

    public void requestAudioFocus() {
        if(audioFocusChangeListener == null) {
            return;
        }
        // A new request is built on every call and overwrites the stored one, so abandonAudioFocus
        // releases only the most recent request.
        audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).setOnAudioFocusChangeListener(audioFocusChangeListener).build();
        audioManager.requestAudioFocus(audioFocusRequest);
    }

    public void abandonAudioFocus() {
        // Does nothing before the first request; the request stays stored after it is abandoned.
        if(audioFocusRequest == null) {
            return;
        }
        audioManager.abandonAudioFocusRequest(audioFocusRequest);
    }

    private void OnAudioFocusChange(int audioFocus) {
    }

    private void setupAudioDeviceCallback() {
        try {
            audioDeviceCallback = new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    updateHeadphoneState();
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    updateHeadphoneState();
                }
            };
        } catch (Exception e) {
            Log.i("Evtavio","Failed to setup audio callbacks: " + e.getMessage());
        }
    }

    private void updateHeadphoneState() {
        if (audioManager == null) return;

        boolean headphonesConnected = false;

        try {
            // Check for any type of headphones
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                int type = device.getType();
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                        type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                        type == AudioDeviceInfo.TYPE_USB_HEADSET ||
                        type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    headphonesConnected = true;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("Evtavio","Error checking devices: " + e.getMessage());
        }

        // Notifies only on a real change, using the same callback as volume changes.
        if (areHeadphonesConnected != headphonesConnected) {
            areHeadphonesConnected = headphonesConnected;
            notifyVolumeChanged();
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        // Fires for any change under Settings.System, because the observer watches descendants
        // too, not only volume.
        notifyVolumeChanged();
    }

    private void notifyVolumeChanged() {
        // Skipped while paused, with no Unity activity or with no callback set. Otherwise the
        // Runnable is posted to the activity's UI thread.
        if (isPaused || UnityPlayer.currentActivity == null || volumeChangedCallback == null) return;

        try {
            UnityPlayer.currentActivity.runOnUiThread(volumeChangedCallback);
        } catch (Exception e) {
            Log.e("Evtavio","Failed to notify volume changed: " + e.getMessage());
        }
    }

    private void registerContentObserver() {
        // The flag keeps repeated onResume calls from registering twice, and keeps onPause from
        // unregistering an observer that is not registered.
        if (context == null || isObserverRegistered) return;

        try {
            context.getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, this);
            isObserverRegistered = true;
        } catch (Exception e) {
            Log.e("Evtavio","Failed to register content observer: " + e.getMessage());
        }
    }

    private void unregisterContentObserver() {
        if (context == null || !isObserverRegistered) return;

        try {
            context.getContentResolver().unregisterContentObserver(this);
            isObserverRegistered = false;
        } catch (Exception e) {
            Log.e("Evtavio","Failed to unregister content observer: " + e.getMessage());
        }
    }

    public void onPause() {
        isPaused = true;
        unregisterContentObserver();
    }

    public void onResume() {
        isPaused = false;
        registerContentObserver();
    }

    /**
     * Removes both registrations made in setAudioManager. Audio focus is left as it is.
     */
    public void onDestroy() {
        unregisterContentObserver();
        if (audioDeviceCallback != null && audioManager != null) {
            try {
                audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
            } catch (Exception e) {
                Log.e("Evtavio","Failed to unregister audio device callback: " + e.getMessage());
            }
        }
    }
}
