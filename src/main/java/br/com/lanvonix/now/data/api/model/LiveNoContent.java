/*
 * Subclass of LiveContent that adds no fields or behaviour of its own.
 */
package br.com.lanvonix.now.data.api.model;

public class LiveNoContent extends LiveContent {
    public LiveNoContent() {
    }
}
