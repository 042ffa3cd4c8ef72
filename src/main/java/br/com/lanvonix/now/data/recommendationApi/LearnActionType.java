/*
 * Enumerates the user actions reported to the recommendation service, each pairing a numeric id
 * with a readable label.
 */
package br.com.lanvonix.now.data.recommendationApi;

public enum LearnActionType {
    DOWNLOAD(2, "Download"),
    WATCHED(3, "Watched"),
    BOOKMARK(5, "Bookmark"),
    PLAYED(10, "Played"),
    PURCHASED(11, "Purchased"),
    CLICK_SEARCH_RESULT(12, "Clicked On Search Result"),
    REMOTE_RECORD(13, "Remote Record"),
    REMINDER(14, "Set Reminder"),
    LIKE(15, "Like"),
    DISLIKE(16, "Dislike"),
    FACEBOOK_POST(18, "FacebookPost"),
    PLAY_PURCHASED_CONTENT(19, "Play Purchased Content");

    /**
     * Sent as the actionId query parameter by RecommendationApi.sendLearnAction; the ids are not
     * contiguous, so ordinal() cannot stand in for it.
     */
    private final int actionId;
    private final String description;

    LearnActionType(int id, String description) {
        this.actionId = id;
        this.description = description;
    }

    public int getActionId() {
        return actionId;
    }

    public String getDescription() {
        return description;
    }
}
