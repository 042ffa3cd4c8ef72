// Stands in for the player SDK's MediaKey (com.bitmovin.player.offline.data): what a stored track
// state is about (a stream of a manifest, or the thumbnail track).
package com.bitmovin.player.offline.data;

public interface MediaKey {
}
