/*
 * Quality preference levels that getUserQuality maps to a rendition position; NONE selects the
 * last candidate.
 */
package br.com.lanvonix.now.dorsafen.download;

public class DownloadQuality {
    public static final int NONE = -1;
    public static final int LOW = 0;
    public static final int MEDIUM = 1;
    public static final int HIGH = 2;
    public static final int VERY_HIGH = 3;
}
