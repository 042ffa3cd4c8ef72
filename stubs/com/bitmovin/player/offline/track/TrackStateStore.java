// Stands in for the player SDK's TrackStateStore (com.bitmovin.player.offline.track): keeps a
// content's track states in a file written through AtomicFile (version, count, then per track the
// media key type, the key as JSON, the state and the removal flag).
package com.bitmovin.player.offline.track;

import com.bitmovin.player.json.JsonConverter;
import com.bitmovin.player.offline.data.MediaKey;
import com.google.android.exoplayer2.util.AtomicFile;
import com.google.android.exoplayer2.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class TrackStateStore {

    private final File file;
    private final AtomicFile atomicFile;

    public TrackStateStore(File file) {
        this.file = file;
        this.atomicFile = new AtomicFile(file);
    }

    public File getFile() {
        return file;
    }

    /** The stored states; none when no file exists. Keys of other types than the given ones fail. */
    public TrackInfo[] load(List<Class<? extends MediaKey>> keyTypes) throws IOException {
        if (!file.exists()) {
            return new TrackInfo[0];
        }
        DataInputStream input = null;
        try {
            input = new DataInputStream(atomicFile.openRead());
            int version = input.readInt();
            if (version > 0) {
                throw new IOException("Unsupported track state file version: " + version);
            }
            TrackInfo[] trackInfos = new TrackInfo[input.readInt()];
            for (int i = 0; i < trackInfos.length; i++) {
                String type = input.readUTF();
                String json = input.readUTF();
                MediaKey key = null;
                for (Class<? extends MediaKey> keyType : keyTypes) {
                    if (keyType.getName().equals(type)) {
                        key = JsonConverter.getInstance().fromJson(json, keyType);
                    }
                }
                if (key == null) {
                    throw new IOException("Unknown media key type: " + type);
                }
                trackInfos[i] = new TrackInfo(key, input.readInt(), input.readBoolean());
            }
            return trackInfos;
        } catch (RuntimeException e) {
            throw new IOException("Invalid track state file", e);
        } finally {
            Util.closeQuietly(input);
        }
    }

    public void save(TrackInfo[] trackInfos) throws IOException {
        DataOutputStream output = null;
        try {
            output = new DataOutputStream(atomicFile.startWrite());
            output.writeInt(0); // version
            output.writeInt(trackInfos.length);
            for (TrackInfo trackInfo : trackInfos) {
                output.writeUTF(trackInfo.getMediaKey().getClass().getName());
                output.writeUTF(JsonConverter.getInstance().toJson(trackInfo.getMediaKey()));
                output.writeInt(trackInfo.getState());
                output.writeBoolean(trackInfo.isRemoveAction());
            }
            atomicFile.endWrite(output);
        } catch (IOException e) {
            Util.closeQuietly(output);
            throw e;
        }
    }
}
