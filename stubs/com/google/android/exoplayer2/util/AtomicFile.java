// Stands in for ExoPlayer's AtomicFile (com.google.android.exoplayer2.util): writes go to a
// temporary file that replaces the file only once complete; the previous file is kept as a
// backup until then and is restored by a reader if the replacement never happened.
package com.google.android.exoplayer2.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AtomicFile {

    private final File baseName;
    private final File newName;
    private final File backupName;
    private FileOutputStream pending;

    public AtomicFile(File baseName) {
        this.baseName = baseName;
        this.newName = new File(baseName.getPath() + ".new");
        this.backupName = new File(baseName.getPath() + ".bak");
    }

    public void delete() {
        baseName.delete();
        newName.delete();
        backupName.delete();
    }

    public OutputStream startWrite() throws IOException {
        File parent = baseName.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Couldn't create " + parent);
        }
        pending = new FileOutputStream(newName);
        return pending;
    }

    public void endWrite(OutputStream stream) throws IOException {
        stream.flush();
        if (pending != null) {
            pending.getFD().sync();
        }
        stream.close();
        pending = null;
        if (baseName.exists()) {
            backupName.delete();
            if (!baseName.renameTo(backupName)) {
                throw new IOException("Couldn't back up " + baseName);
            }
        }
        if (!newName.renameTo(baseName)) {
            throw new IOException("Couldn't rename " + newName + " to " + baseName);
        }
        backupName.delete();
    }

    public InputStream openRead() throws FileNotFoundException {
        if (backupName.exists() && !baseName.exists()) {
            backupName.renameTo(baseName);
        }
        return new FileInputStream(baseName);
    }
}
