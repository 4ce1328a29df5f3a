/*
 * Builds a TimedSource from a new SampleBuffer, a SampleProvider given maxSamples and
 * channelSource, and fixed timing values; colorIndex is not passed on.
 */
package unnamed;

public final class TimedSampleSource extends TimedSource {
    public TimedSampleSource(ChannelSource channelSource, long startTimeMicros, long pulseWidthMicros, int maxSamples, int colorIndex) {
        super(
            new SampleBuffer(),
            new SampleProvider(maxSamples, channelSource, 112800),
            startTimeMicros, 0L,
            startTimeMicros + 1L, 0L,
            pulseWidthMicros,
            188L,
            940
        );
    }
}
