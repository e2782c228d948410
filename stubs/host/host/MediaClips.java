/*
 * Every clip lasts one second here, whatever the resource holds, unlike Android's MediaPlayer.
 */
package host;

import android.content.Context;
import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * STAND-IN for the media decoder. Robolectric's MediaPlayer.create gives null until it is told
 * what each media file holds; here every sound and music file is a one-second clip, ready at once.
 */
@Implements(MediaPlayer.class)
public class MediaClips extends ShadowMediaPlayer {

	@Implementation
	protected static MediaPlayer create(Context context, int resid) {
		setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		return ShadowMediaPlayer.create(context, resid);
	}
}
