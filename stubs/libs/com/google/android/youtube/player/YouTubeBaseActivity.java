// Stand-in for the YouTube Android Player API's YouTubeBaseActivity: a plain activity.
package com.google.android.youtube.player;

import android.app.Activity;

public abstract class YouTubeBaseActivity extends Activity {
}
