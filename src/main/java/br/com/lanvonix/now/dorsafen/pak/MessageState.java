/*
 * Integer codes one to six for kinds of Dorsafen messages: session, state, access,
 * prefetch-license and importation changes, plus storage errors.
 */
package br.com.lanvonix.now.dorsafen.pak;

/**
 *
 *
 *
 *
 *      Class to store locally message messageState of dorsafen
 */
public class MessageState {
    public static final int MESSAGE_SESSIONS_CHANGED = 1;
    public static final int MESSAGE_STATE_CHANGED = 2;
    public static final int MESSAGE_ACCESS_CHANGED = 3;
    public static final int MESSAGE_PREFETCHLICENSE_STATE_CHANGED = 4;
    public static final int MESSAGE_IMPORTATION_STATE_CHANGED = 5;
    public static final int MESSAGE_STORAGE_ERROR = 6;
}
