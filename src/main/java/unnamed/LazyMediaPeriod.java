package unnamed;

/**
 * A lazy loading wrapper for {@link MediaPeriod}.
 */
public final class LazyMediaPeriod implements MediaPeriod, MediaPeriodCallback {

  public final MediaPeriodId mediaPeriodId;
  public final Allocator allocator;
  public final long startPositionUs;

  public MediaSource mediaSource;
  public MediaPeriod mediaPeriod;
  public MediaPeriodCallback callback;
  // -9223372036854775807L marks an unset position.
  public long initialPositionUs = -9223372036854775807L;

  /**
   * Creates the lazy media period.
   *
   * @param mediaPeriodId The identifier used to create the media period from the media source.
   * @param allocator The allocator used to create the media period from the media source.
   * @param startPositionUs The expected start position, in microseconds.
   */
  public LazyMediaPeriod(MediaPeriodId mediaPeriodId, Allocator allocator, long startPositionUs) {
    this.mediaPeriodId = mediaPeriodId;
    this.allocator = allocator;
    this.startPositionUs = startPositionUs;
  }

  /**
   * Sets the media source from which to create the media period.
   *
   * @param mediaSource The media source.
   */
  public void setMediaSource(MediaSource mediaSource) {
    // The media source can be set only once; a second call fails the state check.
    Assertions.checkState(this.mediaSource == null);
    this.mediaSource = mediaSource;
  }

  /**
   * Creates the media period.
   *
   * @param mediaPeriodId The identifier used to create a media period from the media source.
   */
  public void createPeriod(MediaPeriodId mediaPeriodId) {
    // If a forced initial position is already set, it replaces startPositionUs as the creation and
    // preparation position.
    long positionUs = getAdjustedPositionUs(startPositionUs);
    mediaPeriod = mediaSource.createPeriod(mediaPeriodId, allocator, positionUs);
    // If prepare() already ran on this wrapper, the new period is prepared at once; otherwise
    // prepare() does it later.
    if (callback != null) {
      mediaPeriod.prepare(this, positionUs);
    }
  }

  /**
   * Returns the start position of this media period in microseconds.
   */
  public long getStartPositionUs() {
    return startPositionUs;
  }

  /**
   * Forces the initial position to be reported as the given position.
   */
  public void setInitialPositionUs(long initialPositionUs) {
    this.initialPositionUs = initialPositionUs;
  }

  /**
   * Returns the forced initial position in microseconds, or {@code -9223372036854775807L} if not set.
   */
  public long getInitialPositionUs() {
    return initialPositionUs;
  }

  /**
   * Releases the {@link MediaPeriod} if it has been created.
   */
  public void releasePeriod() {
    // Does nothing before createPeriod; the field stays set after release.
    if (mediaPeriod != null) {
      mediaSource.releasePeriod(mediaPeriod);
    }
  }

  // MediaPeriod implementation.

  @Override
  public void prepare(MediaPeriodCallback callback, long positionUs) {
    // Kept so a period created later can be prepared. The given positionUs is not used;
    // preparation always starts at the adjusted start position.
    this.callback = callback;
    if (mediaPeriod != null) {
      mediaPeriod.prepare(this, getAdjustedPositionUs(startPositionUs));
    }
  }

  @Override
  public void maybeThrowPrepareError() {
    // Before the period exists, errors come from the source's refresh; with neither set, nothing
    // is thrown.
    if (mediaPeriod != null) {
      mediaPeriod.maybeThrowPrepareError();
    } else if (mediaSource != null) {
      mediaSource.maybeThrowSourceInfoRefreshError();
    }
  }

  @Override
  public TrackGroupArray getTrackGroups() {
    // This and the other plain delegates need createPeriod to have run; only continueLoading and
    // isLoading allow a missing period.
    return mediaPeriod.getTrackGroups();
  }

  @Override
  public long selectTracks(TrackSelection[] selections, boolean[] mayRetainStreamFlags,
      SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
    // The forced position replaces only a selection at startPositionUs, and only once. Example:
    // with start 0 and forced 5000000, the first call at 0 selects at 5000000 and later calls at 0
    // stay at 0.
    if (initialPositionUs != -9223372036854775807L && positionUs == startPositionUs) {
      positionUs = initialPositionUs;
      initialPositionUs = -9223372036854775807L;
    }
    return mediaPeriod.selectTracks(selections, mayRetainStreamFlags, streams, streamResetFlags,
        positionUs);
  }

  @Override
  public void discardBuffer(long positionUs, boolean toKeyframe) {
    mediaPeriod.discardBuffer(positionUs, toKeyframe);
  }

  @Override
  public long readDiscontinuity() {
    return mediaPeriod.readDiscontinuity();
  }

  @Override
  public long getBufferedPositionUs() {
    return mediaPeriod.getBufferedPositionUs();
  }

  @Override
  public long seekToUs(long positionUs) {
    return mediaPeriod.seekToUs(positionUs);
  }

  @Override
  public long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
    return mediaPeriod.getAdjustedSeekPositionUs(positionUs, seekParameters);
  }

  @Override
  public long getNextLoadPositionUs() {
    return mediaPeriod.getNextLoadPositionUs();
  }

  @Override
  public void reevaluateBuffer(long positionUs) {
    mediaPeriod.reevaluateBuffer(positionUs);
  }

  @Override
  public boolean continueLoading(LoadingInfo loadingInfo) {
    return mediaPeriod != null && mediaPeriod.continueLoading(loadingInfo);
  }

  @Override
  public boolean isLoading() {
    return mediaPeriod != null && mediaPeriod.isLoading();
  }

  // MediaPeriodCallback implementation.

  @Override
  public void onPrepared(MediaPeriod mediaPeriod) {
    // Reported as this wrapper, not the inner period.
    callback.onPrepared(this);
  }

  @Override
  public void onContinueLoadingRequested(MediaPeriod source) {
    callback.onContinueLoadingRequested(this);
  }

  // Internal methods.

  public long getAdjustedPositionUs(long positionUs) {
    return initialPositionUs != -9223372036854775807L ? initialPositionUs : positionUs;
  }

}
