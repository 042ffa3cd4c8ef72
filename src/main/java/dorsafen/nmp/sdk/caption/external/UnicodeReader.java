/*
 * A Reader that picks its charset from a byte-order mark at the start of the stream and otherwise
 * uses the given default. init reads up to four bytes through a PushbackInputStream and chooses
 * UTF-8, UTF-16 or UTF-32 when a mark matches. It pushes back every byte that is not part of the
 * mark and wraps the rest in an InputStreamReader. A setup failure is kept and thrown from the
 * first read, and a null stream reads as empty.
 */
package dorsafen.nmp.sdk.caption.external;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

import dorsafen.nmp.sdk.NMPLog;

public class UnicodeReader extends Reader {

    private static final String TAG = "UnicodeReader";
    private static final int BOM_SIZE = 4;
    private InputStreamReader mInternalIn = null;
    private IOException mInitError = null;

    public UnicodeReader(InputStream in, String defaultEncoding) {
        init(in, defaultEncoding);
    }
    protected void init(InputStream in, String defaultEncoding) {
        if (in == null) {
            return;
        }
        // A pushback capacity equal to the peek size lets every peeked byte be returned to the
        // stream.
        PushbackInputStream pushbackIn = new PushbackInputStream(in, BOM_SIZE);
        byte bom[] = new byte[BOM_SIZE];
        String encoding = defaultEncoding;
        int unread;
        try {
            // nRead can be below 4 or -1 for a short or empty stream; the unfilled bom bytes stay
            // 0.
            int nRead = pushbackIn.read(bom, 0, bom.length);

            int bomKey = 0;
            // Joins the first two bytes into a 16-bit key, e.g. EF BB gives 0xEFBB.
            bomKey = ((bom[0] << 8) & 0xFF00) | (bom[1] & 0xFF);
            switch (bomKey) {
            case (int) 0xEFBB:
                // The UTF-8 mark needs the third byte BF; without it the default charset is kept
                // and all bytes are pushed back.
                if (bom[2] == (byte) 0xBF) {
                    encoding = "UTF-8";
                    unread = 3;
                } else {
                    unread = 0;
                }
                break;
            case (int) 0xFEFF:
                encoding = "UTF-16BE";
                unread = 2;
                break;
            case (int) 0x0000:
                if ((bom[2] == (byte) 0xFE) && (bom[3] == (byte) 0xFF)) {
                    encoding = "UTF-32BE";
                    unread = 4;
                } else {
                    unread = 0;
                }
                break;
            case (int) 0xFFFE:
                // FF FE 00 00 marks UTF-32LE and must be checked before falling back to UTF-16LE,
                // which shares the first two bytes.
                if ((bom[2] == (byte) 0x00) && (bom[3] == (byte) 0x00)) {
                    encoding = "UTF-32LE";
                    unread = 4;
                } else {
                    encoding = "UTF-16LE";
                    unread = 2;
                }
                break;
            default:
                unread = 0;
                break;
            }
            NMPLog.d(TAG, "encoding " + encoding);

            // For "FE FF 00 41", unread is 2, so 00 41 is pushed back and the first character 'A'
            // is not lost.
            if (unread < nRead) {
                pushbackIn.unread(bom, unread, nRead - unread);
            }
            mInternalIn = new InputStreamReader(pushbackIn, encoding);
        } catch (Exception e) {
            NMPLog.e(TAG, e.toString());
            mInternalIn = null;
            // Exceptions that are not IOExceptions are wrapped so read() can rethrow them as a
            // checked IOException.
            mInitError = (e instanceof IOException) ? (IOException) e : new IOException(e);
            try {
                pushbackIn.close();
            } catch (IOException closeError) {
                NMPLog.e(TAG, closeError.toString());
            }
        }
    }

    /**
     * Returns null when setup failed or the stream was null.
     */
    public String getEncoding() {
        if (mInternalIn == null) {
            return null;
        }
        return mInternalIn.getEncoding();
    }

    @Override
    public void close() throws IOException {
        // Without an internal reader there is nothing to close: a failed init already closed the
        // pushback stream.
        if (mInternalIn == null) {
            return;
        }
        mInternalIn.close();
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        if (mInternalIn == null) {
            if (mInitError != null) {
                throw mInitError;
            }
            return -1;
        }
        return mInternalIn.read(cbuf, off, len);
    }

}
