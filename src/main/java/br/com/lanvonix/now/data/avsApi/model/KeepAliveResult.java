package br.com.lanvonix.now.data.avsApi.model;

/**
 * Payload of playback/KeepAlive. The app only needs the call to succeed, so it reads no field.
 */
public class KeepAliveResult {
}
