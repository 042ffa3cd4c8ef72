/*
 * Stand-in for the Bitmovin player SDK's player (com.bitmovin.player.BitmovinPlayer). A player
 * engine is a renderer that can't run here: this one renders nothing. It fetches the HLS
 * playlist it is given, reads its duration, its audio and subtitle renditions and whether it is
 * live, and then plays on a clock: it reports ready, play, time changes, seeks, pauses and the
 * end of playback to its listener on the main thread, as an engine would.
 */
package com.bitmovin.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps playback as a position in seconds that is moved forward from the uptime clock. load parses
 * the playlist on a background thread and posts onReady or onError to the main looper. play then
 * posts a tick every 250 ms that advances the position and reports it. pause, seek, getCurrentTime
 * and unload read or reset the same fields, and each load or unload bumps a counter so the result
 * of an older load is dropped.
 */
public class BitmovinPlayer {

    public static final int ERROR_SOURCE = 2000;
    private static final long TICK_MS = 250;
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z-]+)=(\"[^\"]*\"|[^,]*)");

    /** Events of the player, called on the main thread. */
    public interface EventListener {
        void onReady();

        void onPlay();

        void onPaused();

        void onTimeChanged(double time);

        void onSeeked();

        void onPlaybackFinished();

        void onError(int code, String message);
    }

    /** An audio or subtitle rendition of the stream. */
    public static class Track {
        private final String id;
        private final String label;

        Track(String id, String label) {
            this.id = id;
            this.label = label;
        }

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private EventListener listener;
    private int loadCount;
    private boolean ready;
    private boolean playing;
    private boolean live;
    private double duration;
    private double position;
    private long lastTick;
    private int volume = 100;
    private final List<Track> audio = new ArrayList<>();
    private final List<Track> subtitles = new ArrayList<>();
    private Track selectedAudio;
    private Track selectedSubtitle;

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /** Loads the stream in the background; onReady or onError follows. */
    public void load(String url) {
        unload();
        int load = ++loadCount;
        new Thread(() -> {
            try {
                readPlaylist(url);
                handler.post(() -> {
                    if (load == loadCount) {
                        ready = true;
                        listener.onReady();
                    }
                });
            } catch (IOException | RuntimeException e) {
                handler.post(() -> {
                    if (load == loadCount) {
                        listener.onError(ERROR_SOURCE, String.valueOf(e.getMessage()));
                    }
                });
            }
        }, "BitmovinPlayer-load").start();
    }

    private void readPlaylist(String url) throws IOException {
        List<String> lines = fetch(url);
        // Only HLS is read here: a source whose first non-blank line isn't #EXTM3U fails with
        // ERROR_SOURCE, unlike the Bitmovin SDK, which also plays DASH, Smooth Streaming and
        // progressive sources.
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + url);
        }
        String variant = null;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.startsWith("#EXT-X-MEDIA:")) {
                String type = attribute(line, "TYPE");
                Track track = new Track(attribute(line, "NAME"), attribute(line, "NAME"));
                if ("AUDIO".equals(type)) {
                    audio.add(track);
                } else if ("SUBTITLES".equals(type)) {
                    subtitles.add(track);
                }
            } else if (line.startsWith("#EXT-X-STREAM-INF") && variant == null && i + 1 < lines.size()) {
                // Only the first variant is fetched and kept, so this stub never switches bitrate
                // as the SDK's adaptive streaming does.
                variant = new URL(new URL(url), lines.get(i + 1).trim()).toString();
            }
        }
        if (variant != null) {
            lines = fetch(variant);
        }
        live = true;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                duration += Double.parseDouble(line.substring(8, line.indexOf(',') < 0 ? line.length() : line.indexOf(',')));
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                live = false;
            }
        }
        selectedAudio = audio.isEmpty() ? null : audio.get(0);
    }

    private static String attribute(String line, String name) {
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            if (matcher.group(1).equals(name)) {
                return matcher.group(2).replace("\"", "");
            }
        }
        return null;
    }

    private static List<String> fetch(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        try {
            if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode() + " for " + url);
            }
            List<String> lines = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) {
                        lines.add(line.trim());
                    }
                }
            }
            return lines;
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    public void play() {
        if (!ready || playing) {
            return;
        }
        if (!live && position >= duration) {
            position = 0;
        }
        playing = true;
        lastTick = SystemClock.uptimeMillis();
        listener.onPlay();
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        if (playing) {
            advance();
            playing = false;
            handler.removeCallbacks(tick);
            listener.onPaused();
        }
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        position += (now - lastTick) / 1000.0;
        lastTick = now;
        if (!live && position > duration) {
            position = duration;
        }
    }

    private void tick() {
        if (!playing) {
            return;
        }
        advance();
        listener.onTimeChanged(position);
        if (!live && position >= duration) {
            playing = false;
            listener.onPlaybackFinished();
        } else {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    /** Seeks to a time in seconds, within the stream. */
    public void seek(double time) {
        if (playing) {
            advance();
        }
        position = Math.max(0, live ? time : Math.min(time, duration));
        listener.onSeeked();
    }

    public double getCurrentTime() {
        if (playing) {
            advance();
        }
        return position;
    }

    public double getDuration() {
        return ready ? duration : 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return ready && !playing;
    }

    public boolean isLive() {
        return live;
    }

    public List<Track> getAvailableAudio() {
        return audio;
    }

    public List<Track> getAvailableSubtitles() {
        return subtitles;
    }

    public Track getAudio() {
        return selectedAudio;
    }

    public Track getSubtitle() {
        return selectedSubtitle;
    }

    public void setAudio(String id) {
        selectedAudio = find(audio, id);
    }

    /** A null or unknown id turns subtitles off. */
    public void setSubtitle(String id) {
        selectedSubtitle = find(subtitles, id);
    }

    private static Track find(List<Track> tracks, String id) {
        for (Track track : tracks) {
            if (track.getId().equals(id)) {
                return track;
            }
        }
        return null;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
    }

    /** Drops the stream; a new load may follow. */
    public void unload() {
        loadCount++;
        handler.removeCallbacks(tick);
        ready = false;
        playing = false;
        duration = 0;
        position = 0;
        audio.clear();
        subtitles.clear();
        selectedAudio = null;
        selectedSubtitle = null;
    }

    public void destroy() {
        unload();
        listener = null;
    }
}
