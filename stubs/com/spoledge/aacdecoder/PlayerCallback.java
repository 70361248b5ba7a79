/*
 * Stand-in for the aacdecoder player callback (an audio decoder and output device, not rebuilt
 * here): the calls through which MultiPlayer reports on a stream.
 */
package com.spoledge.aacdecoder;

public interface PlayerCallback {

    public void playerStarted();

    public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

    public void playerStopped(int perf);

    public void playerException(Throwable t);

    public void playerMetadata(String key, String value);
}
