// Stands in for ExoPlayer's SegmentDownloadAction (com.google.android.exoplayer2.offline): an
// action on a manifest's streams; no keys means the whole content.
package com.google.android.exoplayer2.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SegmentDownloadAction extends DownloadAction {

    /** Reads the stream keys that follow the common fields. */
    protected abstract static class SegmentDeserializer extends Deserializer {

        public SegmentDeserializer(String type) {
            super(type);
        }

        @Override
        protected final DownloadAction create(Uri uri, boolean isRemoveAction, byte[] data,
                                              DataInputStream input) throws IOException {
            int count = input.readInt();
            List<StreamKey> keys = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                keys.add(new StreamKey(input.readInt(), input.readInt(), input.readInt()));
            }
            return create(uri, isRemoveAction, data, keys);
        }

        protected abstract DownloadAction create(Uri uri, boolean isRemoveAction, byte[] data, List<StreamKey> keys);
    }

    private final List<StreamKey> keys;

    protected SegmentDownloadAction(String type, Uri uri, boolean isRemoveAction, @Nullable byte[] data,
                                    List<StreamKey> keys) {
        super(type, uri, isRemoveAction, data);
        this.keys = Collections.unmodifiableList(new ArrayList<>(keys));
    }

    public List<StreamKey> getKeys() {
        return keys;
    }

    @Override
    public void writeToStream(DataOutputStream output) throws IOException {
        super.writeToStream(output);
        output.writeInt(keys.size());
        for (StreamKey key : keys) {
            output.writeInt(key.periodIndex);
            output.writeInt(key.groupIndex);
            output.writeInt(key.trackIndex);
        }
    }

    @Override
    public List<Uri> getMediaUris(DownloaderConstructorHelper helper) throws IOException {
        List<Uri> uris = new ArrayList<>();
        uris.add(uri);
        uris.addAll(getSegmentUris(helper, loadText(helper, uri)));
        return uris;
    }

    /** The resources the manifest lists for the selected keys (all of them for no keys). */
    protected abstract List<Uri> getSegmentUris(DownloaderConstructorHelper helper, String manifest) throws IOException;

    @Override
    public void removeMedia(DownloaderConstructorHelper helper) throws IOException {
        if (keys.isEmpty()) {
            helper.getCache().removeAll();
            return;
        }
        // Only the selected streams go; the manifest stays for the others.
        for (Uri mediaUri : getMediaUris(helper)) {
            if (!mediaUri.equals(uri)) {
                getMediaFile(helper, mediaUri).delete();
            }
        }
    }

    /** Reads a text resource through the cache, so that it is stored there as well. */
    protected static String loadText(DownloaderConstructorHelper helper, Uri uri) throws IOException {
        return new String(Util.readFully(helper.createCacheDataSource(), uri), Charset.forName("UTF-8"));
    }

    /** Resolves a manifest's reference against the manifest's URI. */
    public static Uri resolve(Uri base, String reference) {
        return Uri.parse(URI.create(base.toString()).resolve(reference.trim().replace(" ", "%20")).toString());
    }

    protected boolean isSelected(int groupIndex, int trackIndex) {
        if (keys.isEmpty()) {
            return true;
        }
        for (StreamKey key : keys) {
            if (key.groupIndex == groupIndex && key.trackIndex == trackIndex) {
                return true;
            }
        }
        return false;
    }
}
