/*
 * Handles YouTube player initialization failures for its subclasses: a user-recoverable error
 * opens the library's error dialog under request code 1, and any other error shows a toast with
 * the error text. When that request code comes back in onActivityResult, initialization is retried
 * on the provider from getPlayerProvider, whatever the result code.
 */
package com.apps.videos;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.Provider;

public abstract class BaseVideoActivity extends YouTubeBaseActivity implements OnInitializedListener {

  private static final int RQ_START_PREVIEW = 1;

  /**
   * Supplies the player view or fragment that is re-initialized on the retry path.
   */
  abstract protected Provider getPlayerProvider();

  @Override
  public void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason) {
    if (errorReason.isUserRecoverableError()) {
      // Let the user recover from the error
      errorReason.getErrorDialog(this, RQ_START_PREVIEW).show();
    } else {
      Toast.makeText(this, String.format("Error: %s", errorReason.toString()), Toast.LENGTH_LONG).show();
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 
    if (requestCode == RQ_START_PREVIEW) {
      // Retry the initialization
      getPlayerProvider().initialize("YOUR_YOUTUBE_API_KEY",
          this);
    }
  }
}
