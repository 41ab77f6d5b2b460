package unnamed;

/**
 * Player events handed on by the base activity's player receiver (registerPlayerReceiver). Each
 * method stands for one event of the music service, named in its comment.
 */
public interface PlaybackListener {
	/**
	 * PLAY gives true and PAUSE gives false.
	 */
	void onPlayStateChanged(boolean playing);

	/**
	 * STOP.
	 */
	void onPlaybackStopped();

	/**
	 * LOADING: the service has started loading a song.
	 */
	void onPlaybackStarted();

	/**
	 * DIMISS_LOADING: the song is prepared, or its loading has ended.
	 */
	void onPlaybackPrepared();

	/**
	 * UPDATE_POS, with the playing position in ms.
	 */
	void onPlaybackProgress(int position);

	/**
	 * A song could not be played. The service sends no event for this, so the receiver never
	 * calls it.
	 */
	void onPlaybackError();

	/**
	 * UPDATE_STATUS: shuffle or repeat has changed.
	 */
	void onSongUpdated();
}
