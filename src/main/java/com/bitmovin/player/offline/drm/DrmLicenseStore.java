/*
 * Stores one DRM license per file as an int format version (0), an int length and the license
 * bytes in Base64, written through AtomicFile. readLicense returns null when no file exists, and
 * writeLicense with null deletes the file.
 */
package com.bitmovin.player.offline.drm;

import android.support.annotation.Nullable;
import android.util.Base64;

import com.google.android.exoplayer2.util.AtomicFile;
import com.google.android.exoplayer2.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DrmLicenseStore {

  private final File file;
  private final AtomicFile atomicFile;

  public DrmLicenseStore(File file) {
    this.file = file;
    atomicFile = new AtomicFile(file);
  }

  /**
   * Returns null only when the file is absent. Any version above 0 is rejected, and writeLicense
   * only ever writes 0. The length field sizes the buffer, and a read that returns a different
   * byte count is treated as a corrupt file.
   */
  @Nullable
  public byte[] readLicense() throws IOException {
    if (!file.exists()) {
      return null;
    }
    InputStream input = null;

    try {
      input = atomicFile.openRead();
      DataInputStream dataInputStream = new DataInputStream(input);

      int version = dataInputStream.readInt();
      if (version > 0) {
        throw new IOException("Unsupported drm file version: " + version);
      }

      int keyStringLength = dataInputStream.readInt();
      byte[] buffer = new byte[keyStringLength];
      if (buffer.length != dataInputStream.read(buffer)) {
        throw new IOException("Invalid drm file");
      }
      return Base64.decode(buffer, Base64.DEFAULT);
    } finally {
      Util.closeQuietly(input);
    }
  }

  /**
   * A null license deletes the stored file instead of writing one. On success endWrite commits the
   * new content. On any failure the stream is closed quietly without endWrite, so the write is not
   * committed, and the original throwable is rethrown.
   */
  public void writeLicense(byte[] license) throws IOException {
    if (license == null) {
      atomicFile.delete();
      return;
    }

    DataOutputStream output = null;
    try {
      output = new DataOutputStream(atomicFile.startWrite());
      output.writeInt(0); // version

      byte[] licenseString = Base64.encode(license, Base64.DEFAULT);
      output.writeInt(licenseString.length);
      output.write(licenseString);

      atomicFile.endWrite(output);
    } catch (Throwable e) {
      Util.closeQuietly(output);
      throw e;
    }
  }
}
