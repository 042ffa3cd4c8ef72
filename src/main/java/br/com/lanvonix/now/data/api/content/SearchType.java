package br.com.lanvonix.now.data.api.content;

/**
 * Result groups of a search. The constant names are sent as the type parameter.
 */
public enum SearchType {
    SERIE,
    MOVIE_SVOD,
    MOVIE_TVOD,
    LIVE,
    TV_CHANNELS
}
