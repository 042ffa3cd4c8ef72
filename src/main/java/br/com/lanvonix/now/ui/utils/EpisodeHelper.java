/*
 * Builds localized episode subtitle strings from string resources. Each static method passes the
 * season number, the episode number and, where its format needs them, the episode title and series
 * title into a resource format resolved through the given Context.
 */
package br.com.lanvonix.now.ui.utils;

import android.content.Context;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.LiveEpisode;

public class EpisodeHelper {

    /**
     * Formats season and episode numbers with the shared subtitle resource; the LiveEpisode
     * overload below produces the same text for live episodes.
     */
    public static String getEpisodeSubtitle(Context context, Episode episode) {

        return context.getResources().getString(R.string.all_episode_subtitle,
                episode.getSeasonNumber(), episode.getEpisodeNumber());
    }

    public static String getEpisodeSubtitle(Context context, LiveEpisode episode) {

        return context.getResources().getString(R.string.all_episode_subtitle,
                episode.getSeasonNumber(), episode.getEpisodeNumber());
    }

    public static String getEpisodeSubtitleExtended(Context context, Episode episode) {

        return context.getResources().getString(R.string.episode_subtitle_extended,
                episode.getSeasonNumber(), episode.getEpisodeNumber(), episode.getTitle());
    }

    public static String getNextEpisodeSubtitle(Context context, Episode episode) {

        // An empty title selects the extended resource and a non-empty one selects the
        // next-episode resource; both get the same three arguments, so only the surrounding format
        // text differs. getTitle must not return null, since isEmpty is called on it directly.
        if (episode.getTitle().isEmpty()) {
            return context.getResources().getString(R.string.episode_subtitle_extended,
                    episode.getSeasonNumber(), episode.getEpisodeNumber(), episode.getTitle());
        } else {
            return context.getResources().getString(R.string.episode_next_subtitle,
                    episode.getSeasonNumber(), episode.getEpisodeNumber(), episode.getTitle());
        }
    }

    public static String getCompleteEpisodeSubtitle(Context context, Episode episode) {

        // Without a title, only series title, season and episode reach the resource; with one, the
        // title is passed as a fourth argument.
        if (episode.getTitle().isEmpty()) {
            return context.getResources().getString(R.string.episode_complete_without_subtitle,
                    episode.getSeriesTitle(), episode.getSeasonNumber(), episode.getEpisodeNumber());
        } else {
            return context.getResources().getString(R.string.episode_complete_subtitle,
                    episode.getSeriesTitle(), episode.getSeasonNumber(), episode.getEpisodeNumber(), episode.getTitle());
        }
    }
}
