// Stands in for the player SDK's OfflineDownloadAction (com.bitmovin.player.offline.action):
// downloads a single side file of a content (its thumbnail track) to a given path, or removes it.
package com.bitmovin.player.offline.action;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

public class OfflineDownloadAction extends DownloadAction {

    public static final String TYPE = "thumb";

    public static final Deserializer DESERIALIZER = new Deserializer(TYPE) {
        @Override
        protected DownloadAction create(Uri uri, boolean isRemoveAction, byte[] data, DataInputStream input)
                throws IOException {
            return new OfflineDownloadAction(uri, input.readUTF(), isRemoveAction, data);
        }
    };

    private final String filePath;

    public OfflineDownloadAction(Uri uri, String filePath, boolean isRemoveAction, @Nullable byte[] data) {
        super(TYPE, uri, isRemoveAction, data);
        this.filePath = filePath;
    }

    @Override
    public void writeToStream(DataOutputStream output) throws IOException {
        super.writeToStream(output);
        output.writeUTF(filePath);
    }

    @Override
    public File getMediaFile(DownloaderConstructorHelper helper, Uri mediaUri) {
        return new File(filePath);
    }
}
