/*
 * Reports user actions to the recommendation service. sendLearnAction gathers the signed-in
 * account id and the encoded timezone, then calls the Retrofit learnAction endpoint through one
 * shared RecommendationApi instance that is created on first use. With no signed-in user nothing
 * is sent, and an Observable of an empty string is returned instead.
 */
package br.com.lanvonix.now.data.recommendationApi;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.TimeManager;

import rx.Observable;

import timber.log.Timber;

public class RecommendationApi {
    private static RecommendationApi instance;
    /**
     * Built once per instance from a freshly built Retrofit, so the singleton keeps a single
     * client.
     */
    private final RecommendationService recommendationService = RecommendationModule.getRetrofit().create(RecommendationService.class);

    public static RecommendationApi getInstance() {
        if (instance == null) instance = new RecommendationApi();
        return instance;
    }

    public Observable<String> sendLearnAction(int contentSourceId, String contentItemId, String channelNumber, LearnActionType actionType) {
        // Guards the getCrmAccountId calls below, which need a user.
        if (AuthorizationManager.getInstance().getUser() == null)
            return Observable.just("");

        Timber.d("Recommendation - sendLearnAction: %s - %s - %s - %s - %s - %s - %s",
                RecommendationConstants.CLIENT_TYPE,
                contentSourceId,
                AuthorizationManager.getInstance().getUser().getCrmAccountId(),
                contentItemId,
                channelNumber,
                actionType.getActionId(),
                TimeManager.getInstance().getEncodedTimezone());
        // The HTTP request runs only when the caller subscribes to the returned Observable.
        return recommendationService.learnAction(
                RecommendationConstants.CLIENT_TYPE,
                contentSourceId,
                AuthorizationManager.getInstance().getUser().getCrmAccountId(),
                contentItemId,
                channelNumber,
                actionType.getActionId(),
                TimeManager.getInstance().getEncodedTimezone());
    }
}
