// Stand-in for the Unity engine's UnityPlayer (Unity is not served): only the member the plug-in reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	/** The activity the Unity player runs in, set by {@link UnityPlayerActivity}. */
	public static Activity currentActivity;
}
