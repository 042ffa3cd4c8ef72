/* Stand-in for the player SDK's UrlWrapper (dorsafen.nmp.sdk.caption.external): a java.net.URL
 * that opens its connection and gives back its address. */
package dorsafen.nmp.sdk.caption.external;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class UrlWrapper {
    private final URL mUrl;

    public UrlWrapper(String url) throws MalformedURLException {
        mUrl = new URL(url);
    }

    public URLConnection openConnection() throws IOException {
        return mUrl.openConnection();
    }

    public String getPath() {
        return mUrl.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UrlWrapper) {
            return mUrl.toString().equals(((UrlWrapper) o).mUrl.toString());
        }
        return o instanceof URL && mUrl.toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return mUrl.toString().hashCode();
    }

    @Override
    public String toString() {
        return mUrl.toString();
    }
}
