// Stand-in for the Firebase Unity SDK's MessagingUnityPlayerActivity (messaging AAR of the Unity SDK, not served).
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
