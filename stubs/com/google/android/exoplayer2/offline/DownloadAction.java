// Stands in for ExoPlayer's DownloadAction (com.google.android.exoplayer2.offline): a request to
// download or remove the media at a URI, which a download manager queues, persists and runs.
package com.google.android.exoplayer2.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public abstract class DownloadAction {

    /** Reads back the actions of one type from an action file. */
    public abstract static class Deserializer {

        public final String type;

        public Deserializer(String type) {
            this.type = type;
        }

        public final DownloadAction readFromStream(DataInputStream input) throws IOException {
            Uri uri = Uri.parse(input.readUTF());
            boolean isRemoveAction = input.readBoolean();
            byte[] data = new byte[input.readInt()];
            input.readFully(data);
            return create(uri, isRemoveAction, data, input);
        }

        protected abstract DownloadAction create(Uri uri, boolean isRemoveAction, byte[] data,
                                                 DataInputStream input) throws IOException;
    }

    public final String type;
    public final Uri uri;
    public final boolean isRemoveAction;
    public final byte[] data;

    protected DownloadAction(String type, Uri uri, boolean isRemoveAction, @Nullable byte[] data) {
        this.type = type;
        this.uri = uri;
        this.isRemoveAction = isRemoveAction;
        this.data = data != null ? data : new byte[0];
    }

    public void writeToStream(DataOutputStream output) throws IOException {
        output.writeUTF(uri.toString());
        output.writeBoolean(isRemoveAction);
        output.writeInt(data.length);
        output.write(data);
    }

    /** Whether both actions are about the same media. */
    public boolean isSameMedia(DownloadAction other) {
        return uri.equals(other.uri) && type.equals(other.type);
    }

    /** The resources this action downloads or removes, in download order. */
    public List<Uri> getMediaUris(DownloaderConstructorHelper helper) throws IOException {
        return Collections.singletonList(uri);
    }

    /** Where a downloaded resource is stored. */
    public File getMediaFile(DownloaderConstructorHelper helper, Uri mediaUri) {
        return helper.getCache().getFile(mediaUri.toString());
    }

    /** Deletes the stored resources of this action's media. */
    public void removeMedia(DownloaderConstructorHelper helper) throws IOException {
        for (Uri mediaUri : getMediaUris(helper)) {
            getMediaFile(helper, mediaUri).delete();
        }
    }
}
