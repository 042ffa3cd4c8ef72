/*
 * Declares the Retrofit GET endpoints behind CategoryApi; each returns an Observable of a
 * NetResponse wrapping a Category, and each call carries the device channel as a query.
 */
package br.com.lanvonix.now.data.api.category;

import android.support.annotation.Nullable;

import br.com.lanvonix.now.data.api.NetResponse;
import br.com.lanvonix.now.data.api.model.Category;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface CategoryService {

	@GET("categories/{path}")
	Observable<NetResponse<Category>> getPath(@Path("path") String path, @Query("channel") String channel);

	/**
	 * layout is Nullable so a caller can leave it out of the query; limit and offset page the
	 * contents list.
	 */
	@GET("categories/{id}/contents")
	Observable<NetResponse<Category>> getContents(@Path("id") String id, @Query("layout") @Nullable String layout,
			@Query("channel") String channel, @Query("limit") int limit, @Query("offset") int offset);

	@GET("teams/{id}")
	Observable<NetResponse<Category>> getTeamContents(@Path("id") String id, @Query("channel") String channel);
	
}
