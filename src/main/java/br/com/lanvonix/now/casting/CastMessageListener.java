/*
 * Callback that receives the text of each message on the Cast namespace.
 */
package br.com.lanvonix.now.casting;

public interface CastMessageListener {

    void onMessageReceived(String message);

}
