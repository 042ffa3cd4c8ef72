/* Stand-in for the player SDK's IPlaylistModifier (dorsafen.nmp.sdk.download): rewrites a stored
 * HLS playlist so it points at the downloaded files. */
package dorsafen.nmp.sdk.download;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;

public interface IPlaylistModifier {
    StringBuffer modifyPlayListContent(BufferedReader br, Map<String, String> param) throws IOException;
}
