/*
 * Shows a detail screen with a title, two descriptions and a video thumbnail, and swaps the
 * thumbnail for an embedded YouTube player when the thumbnail is tapped. The activity is itself
 * the player's initialization listener. Once the player is ready, it gets the two inner listeners
 * and a fullscreen callback, cues a video taken from a string resource, and starts playing after a
 * delay. Two static flags carry fullscreen state: isFullScreen decides in onCreate whether the
 * player appears straight away, and isFullScreenTemp lets the back button leave fullscreen instead
 * of the screen. The API key comes from the application's brand settings.
 */
package com.ce.android.base.app.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class RainForestDetailViewActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener {

    private TextView tvTitle;
    private TextView tvFirstDescription;
    private TextView tvSecondDescription;
    private ImageView imgClose;
    private ImageView imgVideoThumbnail;
    private YouTubePlayerView youTubeView;

    /**
     * Read from the brand in onCreate. When it is empty, initialize is never called and the
     * revealed player view stays blank.
     */
    private String YOUTUBE_API_KEY;
    /**
     * Request code passed to the recoverable-error dialog in onInitializationFailure.
     */
    private static final int RECOVERY_REQUEST = 1;

    /**
     * Static, so it outlives any one instance. Only the fullscreen callback sets it true, and
     * RainForestTrustActivity resets it to false before it starts this screen.
     */
    public static boolean isFullScreen = false;
    /**
     * Follows the player's current fullscreen state both when it enters and when it leaves, unlike
     * isFullScreen, which this class only ever raises.
     */
    public static boolean isFullScreenTemp = false;

    private MyPlaybackEventListener playbackEventListener;
    private MyPlayerStateChangeListener playerStateChangeListener;
    /**
     * Set in onDestroy so that the delayed play call skips the player once the activity is gone.
     */
    private boolean isFinished;
    private YouTubePlayer player;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rain_forest_detail_view);

        YOUTUBE_API_KEY = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getYouTubeAPIKey();
        playerStateChangeListener = new MyPlayerStateChangeListener();
        playbackEventListener = new MyPlaybackEventListener();

        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvFirstDescription = (TextView) findViewById(R.id.tv_first_description);
        tvSecondDescription = (TextView) findViewById(R.id.tv_second_description);
        imgClose = (ImageView) findViewById(R.id.img_close);
        imgVideoThumbnail = (ImageView) findViewById(R.id.img_video_thumbnail);

        Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/source-sans-pro.bold.ttf");
        Typeface tfRegular = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Regular.ttf");

        tvTitle.setTypeface(tfBold);

        tvFirstDescription.setTypeface(tfRegular);

        tvSecondDescription.setTypeface(tfRegular);

        // When a fullscreen event was seen earlier, the player is revealed and initialized at once
        // instead of waiting for a thumbnail tap.
        if (isFullScreen) {
            imgVideoThumbnail.setVisibility(View.GONE);
            youTubeView.setVisibility(View.VISIBLE);

            if (!YOUTUBE_API_KEY.equalsIgnoreCase("")) {
                youTubeView.initialize(YOUTUBE_API_KEY, this);
            }
        }

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imgVideoThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgVideoThumbnail.setVisibility(View.GONE);
                youTubeView.setVisibility(View.VISIBLE);

                if (!YOUTUBE_API_KEY.equalsIgnoreCase("")) {
                    youTubeView.initialize(YOUTUBE_API_KEY, RainForestDetailViewActivity.this);
                }
            }
        });
    }


    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        final YouTubePlayer player, boolean wasRestored) {
        // Kept so that onBackPressed can take the player out of fullscreen.
        this.player = player;
        player.setShowFullscreenButton(false);
        player.setPlayerStateChangeListener(playerStateChangeListener);
        player.setPlaybackEventListener(playbackEventListener);
        player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {

            @Override
            public void onFullscreen(boolean fullScreen) {
                if (fullScreen) {
                    isFullScreen = fullScreen;
                }
                isFullScreenTemp = fullScreen;
            }
        });

        String video = getResources().getString(R.string.rain_forest_video_url);

        // The video is cued only on a fresh start; when wasRestored is true the player already
        // holds its video state.
        if (!wasRestored) {
            player.cueVideo(video);
        }

        // Play is called one second after initialization. If the activity was destroyed in that
        // time, isFinished stops the call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinished) {
                    player.play();
                }
            }
        }, 1000);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        // Recoverable errors get the library's own dialog, opened with RECOVERY_REQUEST. Other
        // errors appear as a long toast, with the error text formatted into the player_error
        // string.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            String error = String.format(getString(R.string.player_error), errorReason.toString());
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // While a player is in fullscreen, back only leaves fullscreen. The fullscreen callback
        // then clears isFullScreenTemp, so the next press closes the screen. With no player yet,
        // back behaves normally.
        if (player != null) {
            if (isFullScreenTemp) {
                player.setFullscreen(false);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        isFinished = true;
        super.onDestroy();
    }

    private void showMessage(String message) {
    }

    /**
     * Passes play, pause and stop events to showMessage; buffering and seek events are ignored.
     */
    private final class MyPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {

        @Override
        public void onPlaying() {
            showMessage("Playing");
        }

        @Override
        public void onPaused() {
            showMessage("Paused");
        }

        @Override
        public void onStopped() {
            showMessage("Stopped");
        }

        @Override
        public void onBuffering(boolean b) {
        }

        @Override
        public void onSeekTo(int i) {
        }
    }

    /**
     * Registered on the player in onInitializationSuccess. Every callback here has an empty body,
     * so player state changes trigger no action.
     */
    private final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {

        @Override
        public void onLoading() {
        }

        @Override
        public void onLoaded(String s) {
        }

        @Override
        public void onAdStarted() {
        }

        @Override
        public void onVideoStarted() {
        }

        @Override
        public void onVideoEnded() {
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
        }
    }
}
