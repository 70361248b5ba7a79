/*
 * Stand-in for the aacdecoder MultiPlayer (an audio decoder and output device, not rebuilt here).
 * It connects to the stream URL, reads the stream until stop() and reports through PlayerCallback:
 * started once data flows, each ICY metadata entry (StreamTitle and the like) when metadata is
 * enabled, an I/O error, and stopped at the end (not after a stream that failed before it started). It decodes nothing and plays no sound.
 */
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiPlayer {

    private static final Pattern METADATA_ENTRY = Pattern.compile("(\\w+)='(.*?)';");

    private boolean mMetadataEnabled;
    private PlayerCallback mPlayerCallback;
    private volatile Session mSession;

    public void setMetadataEnabled(boolean metadataEnabled) {
        mMetadataEnabled = metadataEnabled;
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        mPlayerCallback = playerCallback;
    }

    public void playAsync(String url) {
        Session session = new Session(url, mMetadataEnabled);
        mSession = session;
        new Thread(session, "MultiPlayer").start();
    }

    /** Ends the running stream, if any; its playerStopped follows from the reading thread. */
    public void stop() {
        Session session = mSession;
        if (session != null) {
            session.stop();
        }
    }

    private class Session implements Runnable {

        private final String mUrl;
        private final boolean mWithMetadata;
        private volatile boolean mStopped;
        private volatile InputStream mStream;

        Session(String url, boolean withMetadata) {
            mUrl = url;
            mWithMetadata = withMetadata;
        }

        void stop() {
            mStopped = true;
            InputStream stream = mStream;
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            boolean started = false;
            boolean failed = false;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
                if (mWithMetadata) {
                    connection.setRequestProperty("Icy-MetaData", "1");
                }
                int metaInterval = connection.getHeaderFieldInt("icy-metaint", 0);
                mStream = connection.getInputStream();
                if (mStopped) {
                    return;
                }
                byte[] buffer = new byte[4096];
                int untilMetadata = metaInterval;
                while (!mStopped) {
                    int wanted = metaInterval > 0 ? Math.min(buffer.length, untilMetadata) : buffer.length;
                    int read = mStream.read(buffer, 0, wanted);
                    if (read < 0) {
                        break;
                    }
                    if (!started) {
                        started = true;
                        callback().playerStarted();
                    }
                    if (metaInterval > 0 && (untilMetadata -= read) == 0) {
                        readMetadata(mStream);
                        untilMetadata = metaInterval;
                    }
                }
            } catch (IOException e) {
                if (!mStopped) {
                    failed = true;
                    callback().playerException(e);
                }
            } finally {
                if (mSession == this) {
                    mSession = null;
                }
                // A stream that failed before any data came was never started, so it is not stopped.
                if (started || !failed) {
                    callback().playerStopped((int) (System.currentTimeMillis() - start));
                }
            }
        }

        /** An ICY metadata block: one length byte (times 16), then entries like StreamTitle='...'; */
        private void readMetadata(InputStream stream) throws IOException {
            int length = stream.read() * 16;
            byte[] metadata = new byte[Math.max(length, 0)];
            int offset = 0;
            while (offset < length) {
                int read = stream.read(metadata, offset, length - offset);
                if (read < 0) {
                    throw new IOException("Stream ended inside metadata");
                }
                offset += read;
            }
            Matcher matcher = METADATA_ENTRY.matcher(new String(metadata, "UTF-8").trim());
            while (matcher.find()) {
                callback().playerMetadata(matcher.group(1), matcher.group(2));
            }
        }

        private PlayerCallback callback() {
            PlayerCallback playerCallback = mPlayerCallback;
            return playerCallback != null ? playerCallback : NO_CALLBACK;
        }
    }

    private static final PlayerCallback NO_CALLBACK = new PlayerCallback() {
        public void playerStarted() {
        }
        public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
        }
        public void playerStopped(int perf) {
        }
        public void playerException(Throwable t) {
        }
        public void playerMetadata(String key, String value) {
        }
    };
}
