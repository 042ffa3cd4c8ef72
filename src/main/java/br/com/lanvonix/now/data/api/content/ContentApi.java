/*
 * Replaceable singleton that turns ContentService calls into RxJava streams for content details,
 * products, search, episodes, progress, advertising and recommendations. Each method composes the
 * shared retry transformer and then NetApi.checkResponse, and list endpoints queried for one item
 * emit element 0. Search keeps its filter values in instance fields: searchAllTypes rebuilds them
 * from the checked FilterType items before its request. searchSingleType sends whatever values
 * those fields hold at that moment. ignoreUserErrors lets a product lookup treat two specific
 * server error statuses as a successful response.
 */
package br.com.lanvonix.now.data.api.content;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.TimeManager;
import br.com.lanvonix.now.data.api.ContentInclude;
import br.com.lanvonix.now.data.api.NetResponse;
import br.com.lanvonix.now.data.api.model.Advertising;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.DeviceType;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.Product;
import br.com.lanvonix.now.data.api.model.Progress;
import br.com.lanvonix.now.data.api.model.SearchResult;
import br.com.lanvonix.now.data.api.model.Season;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.data.api.model.TvShow;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetUserContentFilterableApi;
import br.com.lanvonix.now.data.avsApi.model.User;
import br.com.lanvonix.now.extensions.ListHelper;
import br.com.lanvonix.now.ui.filter.FilterType;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;

import timber.log.Timber;

public class ContentApi extends NetUserContentFilterableApi<ContentService> {

	/**
	 * Result limit sent with related and channel recommendation requests.
	 */
	public static final int RECOMMENDED_LIMIT = 30;

	private static ContentApi instance;

	/**
	 * Search filter values shared by both search methods. They start null or empty and change only
	 * when searchAllTypes runs, so searchSingleType reuses the filters of the last full search.
	 */
	private String recentDays = null;
	private List<String> channels = new ArrayList<>();
	private List<String> parentalRating = new ArrayList<>();
	private String lastDays = null;
	private String onlyMyPackages = null;

	private ContentApi() {
		super(ContentService.class);
	}

	public static ContentApi getInstance() {
		if (instance == null) {
			instance = new ContentApi();
		}
		return instance;
	}

	public static void renewInstance() {
		instance = new ContentApi();
	}

	//region GetById
	public Observable<List<Content>> getById(DeviceType deviceType, List<ContentInclude> contentIncludes, List<Content> contentList) {
		// Ids of contentList are joined by ListHelper into one id parameter; a null list yields an
		// empty id list.
		return getService(false).getById(deviceType.getValue(), ListHelper.joinToString(getIdList(contentList)),
				ListHelper.joinToString(contentIncludes))
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse);
	}

	public Observable<Content> getById(DeviceType deviceType, List<ContentInclude> contentIncludes, Content content) {
		return getById(deviceType, contentIncludes, content.getId())
				.compose(ObserverHelper.getInstance().retryOnEOFException());
	}

	public Observable<Content> getById(DeviceType deviceType, List<ContentInclude> contentIncludes, String id) {
		// Requests a single id and emits element 0 of the returned list; an empty list makes
		// get(0) throw, which map delivers as onError.
		return getService(false).getById(deviceType.getValue(), id,
				ListHelper.joinToString(contentIncludes))
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse)
				.map(list -> list.get(0));
	}
	//endregion

	public Observable<List<Content>> getRecommended(DeviceType deviceType) {
		return getService(false).getRecommended(deviceType.getValue())
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse);
	}

	public Observable<Product> getProduct(DeviceType deviceType, String id) {
		return getService(false).getProduct(id, deviceType.getValue())
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse);
	}

	public Observable<Product> getProductIgnoringUserErrors(DeviceType deviceType, String id) {
		// Same request as getProduct, but ignoreUserErrors sits between retry and checkResponse,
		// so the two recognized HTTP error statuses reach checkResponse as an OK response carrying
		// a Product.
		return getService(false).getProduct(id, deviceType.getValue())
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.compose(ignoreUserErrors())
				.flatMap(NetApi::checkResponse);
	}

	public Observable.Transformer<NetResponse, NetResponse> ignoreUserErrors() {
		// Only HttpException bodies are inspected. Other errors, bodies that fail to read
		// (IOException) and unrecognized statuses are re-emitted unchanged through
		// Observable.error.
		return source -> source.onErrorResumeNext(throwable -> {
			if (throwable instanceof HttpException) {
				ResponseBody body = ((HttpException) throwable).response().errorBody();

				TypeAdapter<NetResponse> adapter = FlavorApp.getInstance().getGson().getAdapter(NetResponse.class);
				try {
					// The error body is read as text and parsed with the app's Gson into a
					// NetResponse so that its status string can be examined.
					NetResponse errorResponse = adapter.fromJson(body.string());
					// contains rather than equals, so the code may appear anywhere in the status
					// text.
					if (errorResponse.getStatus().contains("ACN_3155")
							|| errorResponse.getStatus().contains("ACN_3180")) {

						//Converts response to Product
						errorResponse.setResponse(FlavorApp.getInstance().getGson().fromJson(errorResponse.getResponse().toString(), Product.class));
						// The status is overwritten so that the rest of the chain treats this body
						// as a normal successful response.
						errorResponse.setStatus("OK");

						return Observable.just(errorResponse);
					}
				} catch (IOException e) {
					Timber.e(e, "ignoreUserErrors: %s", e.getMessage());
				}
			}
			return Observable.error(throwable);
		});
	}

	/**
	 * Collects ids in list order; a null input returns an empty list.
	 */
	private List<String> getIdList(List<Content> contentList) {
		List<String> idList = new ArrayList<>();
		if(contentList == null) return idList;

		for(Content content : contentList) {
			idList.add(content.getId());
		}
		return idList;
	}

	public Observable<SearchResult> searchSingleType(String searchKey, int page, DeviceType deviceType, SearchType searchType) {

		// Wraps the one SearchType in a list, sends page size 15 with the current filter fields,
		// and emits only the first SearchResult.
		List<SearchType> searchTypes = new ArrayList<>();
		searchTypes.add(searchType);

		return getService(false).search(searchKey, deviceType.getValue(), 15, page, ListHelper.joinToString(searchTypes),
				onlyMyPackages, recentDays, ListHelper.joinToStringWithNullValidation(channels), ListHelper.joinToStringWithNullValidation(parentalRating), lastDays)
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse)
				.map(list -> list.get(0));
	}

	/**
	 * Filters are recomputed on every call, so a change to a FilterType selection takes effect on
	 * the next search and also affects later searchSingleType calls.
	 */
	public Observable<ArrayList<SearchResult>> searchAllTypes(String searchKey, int page, DeviceType deviceType) {

		// Set the filters to build search url
		for (FilterType filterType : FilterType.values()) {

			switch (filterType) {
				case CONTENTS:
					// Single-valued filters are reset and then overwritten by each checked item,
					// so the last checked item wins; e.g. with items A and C checked,
					// onlyMyPackages ends as C's property.
					onlyMyPackages = null;
					List<FilterType.FilterSubItem> items = filterType.getFilterListItems();
					for (FilterType.FilterSubItem item : items) {
						if (item.isChecked()) {
							onlyMyPackages = item.getProperty();
						}
					}
					break;

				case NEWS:
					recentDays = null;
					List<FilterType.FilterSubItem> items1 = filterType.getFilterListItems();
					for (FilterType.FilterSubItem item : items1) {
						if (item.isChecked()) {
							recentDays = item.getProperty();
						}
					}
					break;

				case CHANNELS:
					// Multi-valued filters are cleared and refilled with the property of each
					// checked item, then joined with joinToStringWithNullValidation for the
					// request.
					if (channels != null) {
						channels.clear();
					}
					List<FilterType.FilterSubItem> items2 = filterType.getFilterListItems();
					for (FilterType.FilterSubItem item : items2) {
						if (item.isChecked()) {
							channels.add(item.getProperty());
						}
					}
					break;

				case AGE_RATING:
					if (parentalRating != null) {
						parentalRating.clear();
					}
					List<FilterType.FilterSubItem> items3 = filterType.getFilterListItems();
					for (FilterType.FilterSubItem maturity : items3) {
						if (maturity.isChecked()) {
							parentalRating.add(maturity.getProperty());
						}
					}
					break;

				case LAST_DAYS:
					lastDays = null;
					List<FilterType.FilterSubItem> items4 = filterType.getFilterListItems();
					for (FilterType.FilterSubItem item4 : items4) {
						if (item4.isChecked()) {
							lastDays = item4.getProperty();
						}
					}
					break;

				default:
					break;
			}
		}

		List<SearchType> searchTypes = new ArrayList<>();
		// Every SearchType value is requested, in enum order.
		for (int i = 0; i < SearchType.values().length; i++) {
			searchTypes.add(SearchType.values()[i]);
		}

		return getService(false).search(searchKey, deviceType.getValue(), 15, page, ListHelper.joinToString(searchTypes),
				onlyMyPackages, recentDays, ListHelper.joinToStringWithNullValidation(channels), ListHelper.joinToStringWithNullValidation(parentalRating), lastDays)
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse)
				.flatMap(this::removeEmptyResults);
	}

	/**
	 * Mutates the given list in place, dropping each result whose total is below 1; e.g. totals 4,
	 * 0, 2 leave two entries.
	 */
	private Observable<ArrayList<SearchResult>> removeEmptyResults(ArrayList<SearchResult> results) {
		Iterator<SearchResult> iterator = results.iterator();
		while (iterator.hasNext()) {
			SearchResult searchResult = iterator.next();
			if (searchResult.getTotal() < 1) {
				iterator.remove();
			}
		}
		return Observable.just(results);
	}

	public Observable<Integer> getNextEpisodeId(DeviceType deviceType, Episode episode) {
		// Sends the series id and the current episode id and emits the Integer the endpoint
		// returns.
		return getService(false).getNextEpisode(deviceType.getValue(), episode.getSeriesId(), episode.getId())
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse);
	}

	public Observable<Episode> getNextEpisode(final DeviceType deviceType, final Episode episode) {
		return getNextEpisodeId(deviceType, episode).compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(id -> {
					// A null id emits null. Otherwise the id is fetched with details and images
					// and cast to Episode; the cast runs inside map, so content of another type
					// arrives as onError.
					if(id != null) {
						List<ContentInclude> contentIncludeList = new ArrayList<>();
						contentIncludeList.add(ContentInclude.DETAILS);
						contentIncludeList.add(ContentInclude.IMAGES);
						return getById(deviceType, contentIncludeList, id.toString())
								.map(content -> (Episode) content);
					} else {
						return Observable.just(null);
					}
				});
	}

	public Observable<Integer> getLastEpisodeWatched(DeviceType deviceType, TvShow tvShow) {
		// Reuses the next-episode endpoint with the show id as series id and a null episode id,
		// which Retrofit omits, so only the show id is sent.
		return getService(false).getNextEpisode(deviceType.getValue(), tvShow.getId(), null)
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse);
	}

	public Observable<List<Progress>> getProgress(DeviceType deviceType, List<Content> contentList) {
		return getService(false).getProgress(deviceType.getValue(), ListHelper.joinToString(getIdList(contentList)))
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse);
	}

	public Observable<Progress> getProgress(DeviceType deviceType, Content content) {
		// The single-content form emits element 0 of the progress list.
		return getService(false).getProgress(deviceType.getValue(), content.getId())
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse)
				.map(list -> list.get(0));
	}

	public Observable<Advertising> getAdvertising(Content content, DeviceType deviceType) {
		return getService(false).getAdvertising(content.getId(), deviceType.getValue())
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse);
	}

	public Observable<List<Content>> getNewRecommended(DeviceType deviceType, User user, boolean isChildEnabled, NewRecommendedType newRecommendedType, TvChannel channel, int page, List<Content> contentList) {

		// A null channel sends no channel id, and the child flag becomes Y or N. The page, the
		// encoded timezone and the ids of contentList joined with null validation go along too.
		return getService(false).getNewRecommended(deviceType.getValue(), user.getCrmAccountId(),
				newRecommendedType.getValue(), channel == null ? null : channel.getId(), isChildEnabled ? "Y" : "N", page,
				TimeManager.getInstance().getEncodedTimezone(), ListHelper.joinToStringWithNullValidation(getIdList(contentList)))
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse);
	}

	public Observable<List<Content>> getRelated(DeviceType deviceType, User user, Content content) {
		if(content instanceof TvShow) {
			TvShow tvShow = (TvShow) content;

			// Related items for a show come from the first episode of its first season. Null
			// entries and empty lists yield an empty result.
			if(tvShow.getSeasons().isEmpty() || tvShow.getSeasons().get(0) == null
					|| tvShow.getSeasons().get(0).getEpisodes().isEmpty()
					|| tvShow.getSeasons().get(0).getEpisodes().get(0) == null) {
				return Observable.just(new ArrayList<>());
			} else {
				content = tvShow.getSeasons().get(0).getEpisodes().get(0);
			}
		}

		// For a show, content now refers to its first episode, so both the id and the kids flag
		// come from that episode.
		return getService(false).getRelated(deviceType.getValue(), user.getCrmAccountId(), content.getId(),
				RECOMMENDED_LIMIT, TimeManager.getInstance().getEncodedTimezone(), content.isKids() ? "Y" : "N")
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse);
	}

	public Observable<List<Content>> getChannelRecommendation(DeviceType deviceType, User user, Content content) {
		// Uses the first TvChannel of the content; an empty channel list throws on get(0) before
		// any request is made.
		return getService(false).getChannelRecommended(deviceType.getValue(), user.getCrmAccountId(), content.getTvChannel().get(0).getId(),
				RECOMMENDED_LIMIT, TimeManager.getInstance().getEncodedTimezone(), content.isKids() ? "Y" : "N")
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse);
	}

	public Observable<Object> syncronizeContentObservable(DeviceType deviceType) {
		// applySchedulers is composed before retry here, while the other calls in this class do
		// not compose it.
		return getService(false).syncContents(deviceType.getValue())
				.compose(ObserverHelper.getInstance().applySchedulers())
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse);
	}
}
