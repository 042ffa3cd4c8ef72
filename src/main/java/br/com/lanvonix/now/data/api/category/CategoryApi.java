/*
 * Wraps the Retrofit CategoryService in a replaceable singleton that returns RxJava Observables of
 * categories and their contents. Each public method builds one service call, composes
 * ObserverHelper's retry transformer and then NetApi.checkResponse, which turns each NetResponse
 * into an Observable of its payload. Only the home path has an offline branch, which serves a
 * stored Category instead of calling the network. The same path also saves each Category fetched
 * online under a preference key.
 */
package br.com.lanvonix.now.data.api.category;

import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.data.api.model.CategoryLayout;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.ContentCategory;
import br.com.lanvonix.now.data.api.model.DeviceType;
import br.com.lanvonix.now.data.api.model.Link;
import br.com.lanvonix.now.data.api.model.Team;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetUserContentFilterableApi;
import br.com.lanvonix.now.helpers.ConnectivityHelper;
import br.com.lanvonix.now.ui.drawer.HomeType;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import java.net.UnknownHostException;

import rx.Observable;

public class CategoryApi extends NetUserContentFilterableApi<CategoryService> {

	/**
	 * Created lazily by getInstance and swapped by renewInstance, which is why it is not final.
	 */
	private static CategoryApi instance;

	public CategoryApi() {
		super(CategoryService.class);
	}

	/**
	 * Creates the instance on the first call; later calls return that same object until
	 * renewInstance runs.
	 */
	public static CategoryApi getInstance() {
		if (instance == null) {
			instance = new CategoryApi();
		}
		return instance;
	}

	/**
	 * Replaces the shared instance unconditionally, so code already holding the old reference
	 * keeps using the old object.
	 */
	public static void renewInstance() {
		instance = new CategoryApi();
	}

	//region Path
	public Observable<Category> getPath(DeviceType deviceType, HomeType homeType, boolean isUser) {

		// When offline and asking for home, no request is made: a stored home Category is emitted
		// if there is one, otherwise an UnknownHostException error, the same type a failed host
		// lookup raises. Other home types still go to the network while offline.
		if(homeType == HomeType.HOME && !ConnectivityHelper.isNetworkAvailable()) {
			if (NetPreferenceManager.getInstance().getHomeCache() != null) {
				return Observable.just(NetPreferenceManager.getInstance().getHomeCache());
			} else {
				return Observable.error(new UnknownHostException());
			}
		} else {
			// isUser is passed to getService to choose the service. Retry is composed before
			// checkResponse, so it resubscribes only on failures of the raw call, not on errors
			// raised while checking the response.
			return getService(isUser).getPath(homeType.getPath(), deviceType.getValue())
					.compose(ObserverHelper.getInstance().retryOnEOFException())
					.flatMap(NetApi::checkResponse)
					.map(category -> {
						/* Verify if the path is home to store the data if necessary */
						if (homeType == HomeType.HOME) {
							// Runs only after checkResponse succeeded, so a failed response never
							// overwrites the stored home data.
							NetPreferenceManager.getInstance().savePreference("HomeCache", category);
						}
						return category;
					});
		}
	}

	/**
	 * Same request as the home-type overload, but the path comes from the link and nothing is read
	 * from or written to the cache.
	 */
	public Observable<Category> getPath(DeviceType deviceType, Link link, boolean isUser) {
		return getService(isUser).getPath(link.getPath(), deviceType.getValue())
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse);
	}
	//endregion

	public Observable<Category> cacheUserContent(DeviceType deviceType) {
		// Always uses the user service and the home path; unlike getPath with HOME, it neither
		// reads nor writes the home cache.
		return getService(true).getPath(HomeType.HOME.getPath(), deviceType.getValue())
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse);
	}

	//region Contents
	public Observable<Category> getContents(String categoryId, CategoryLayout categoryLayout, int offset, DeviceType deviceType, boolean isUser) {
		// The page size is fixed at 30, offset is passed unchanged, and the layout enum's name()
		// is sent as the layout query.
		return getService(isUser).getContents(categoryId, categoryLayout.name(), deviceType.getValue(), 30, offset)
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse);
	}

	public Observable<Category> getContents(ContentCategory contentCategory, CategoryLayout categoryLayout, int offset, DeviceType deviceType, boolean isUser) {
		return getService(isUser).getContents(contentCategory.getId(), categoryLayout.name(), deviceType.getValue(), 30, offset)
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse);
	}
	//endregion

	//region Character
	public Observable<Content> getFirstCharacterContent(br.com.lanvonix.now.data.api.model.Character character, DeviceType deviceType, boolean isUser) {
		// Sends a null layout, which Retrofit leaves out of the query, with limit 2 and offset 0.
		// Emits the first content, or null when the category has no contents.
		return getService(isUser).getContents(character.getId(), null, deviceType.getValue(), 2, 0)
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse)
				.flatMap( category -> {
					if(category.getContents().size() > 0) {
						return Observable.just(category.getContents().get(0));
					} else {
						return Observable.just(null);
					}
				});
	}
	//endregion

	//region Team
	public Observable<Category> getTeamCategory(Team team, DeviceType deviceType, boolean isUser) {
		// The team title, not an id, fills the {id} path segment.
		return getService(isUser).getTeamContents(team.getTitle(), deviceType.getValue())
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse);
	}
	//endregion

}
