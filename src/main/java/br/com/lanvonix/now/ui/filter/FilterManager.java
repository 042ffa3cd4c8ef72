/*
 * Holds the option lists shown for each FilterType, behind one shared instance. getFilterList
 * picks the list for a type; each list is built the first time it is asked for and cached after
 * that. Channel and live channel type options come from data handed in through the two setters,
 * which also clear the matching cache so the next request rebuilds it. The other lists hold string
 * resources paired with fixed property values.
 */
package br.com.lanvonix.now.ui.filter;

import android.support.annotation.NonNull;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.NetNowApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.ConfigChannel;
import br.com.lanvonix.now.data.api.model.LiveChannelType;

import java.util.ArrayList;
import java.util.List;

public class FilterManager {

  /**
   * Created on the first getInstance call and kept for the life of the process, so cached option
   * lists and their checked states persist between screens.
   */
  private static FilterManager instance;

  private List<FilterType.FilterSubItem> contentOptionList;
  private List<FilterType.FilterSubItem> newsOptionList;
  private List<FilterType.FilterSubItem> channelOptionList;
  private List<ConfigChannel> channelList;
  private List<LiveChannelType> liveChannelTypes;
  private List<FilterType.FilterSubItem> liveChannelTypeOptionList;
  private List<FilterType.FilterSubItem> lastDaysOptionList;
  private List<FilterType.FilterSubItem> ageRatingOptionList;
  private List<FilterType.FilterSubItem> liveOrderOptionList = null;
  /**
   * Property values sent for the live ordering options.
   */
  private final String TITLE_ASC = "title+asc";
  private final String TITLE_DESC = "title+desc";

  public static FilterManager getInstance() {
    if (instance == null) {
      instance = new FilterManager();
    }
    return instance;
  }

  /**
   * Each FilterType value has its own case; the returned list is the cached instance itself, so
   * callers that check items change the state seen by later callers.
   */
  public List<FilterType.FilterSubItem> getFilterList(FilterType type) {
    switch (type) {
      case CONTENTS:
        return getContentOptionList();
      case NEWS:
        return getNewsOptionList();
      case CHANNELS:
        return getChannelOptionList();
      case AGE_RATING:
        return getAgeRatingOptionList();
      case LAST_DAYS:
        return getLastDaysOptionList();
      case LIVE_CHANNEL_TYPE:
        return getLiveChannelTypeOptionList(type);
      case LIVE_ORDER:
        return getLiveOrderOptionList();
    }
    return null;
  }

  private List<FilterType.FilterSubItem> getContentOptionList() {
    if (contentOptionList == null) setDefaultContentSubItens();
    return contentOptionList;
  }

  /**
   * Public, unlike the other builders, so callers can rebuild the contents option; its checked
   * state is read from AuthorizationManager's stored filter setting each time it is rebuilt.
   */
  public void setDefaultContentSubItens() {
    contentOptionList = new ArrayList<>();
    contentOptionList.add(new FilterType.FilterSubItem(R.string.other_search_filter_type_contents_subitem_my_package, "true", AuthorizationManager.getInstance().getFilterUserContent()));
  }

  private List<FilterType.FilterSubItem> getNewsOptionList() {
    if (newsOptionList == null) setDefaultNewsSubItens();
    return newsOptionList;
  }

  private void setDefaultNewsSubItens() {
    newsOptionList = new ArrayList<>();
    // The property is the number of days, 7 or 30.
    newsOptionList.add(createSubItem(R.string.other_search_filter_type_news_subitem_last_seven_days,
        "7"));
    newsOptionList.add(createSubItem(R.string.other_search_filter_type_news_subitem_last_thirty_days,
        "30"));
  }

  private List<FilterType.FilterSubItem> getChannelOptionList() {
    if (channelOptionList == null) setDefaultChannelSubItens();
    return channelOptionList;
  }

  /**
   * Gives an empty list when setChannelList has not been called or was given null, and that empty
   * list is cached until the setter runs again.
   */
  private void setDefaultChannelSubItens() {
    channelOptionList = new ArrayList<>();
    if (channelList != null) {
      for (ConfigChannel configChannel : channelList) {
        channelOptionList.add(new FilterType.FilterSubItem(configChannel.getName(), configChannel.getId()));
      }
    }
  }

  private List<FilterType.FilterSubItem> getAgeRatingOptionList() {
    if (ageRatingOptionList == null) setDefaultAgeRatingSubItens();
    return ageRatingOptionList;
  }

  private void setDefaultAgeRatingSubItens() {
    ageRatingOptionList = new ArrayList<>();
    // The property for each rating is its age value as a string, from 1 up to 18.
    ageRatingOptionList.add(createSubItem(R.string.other_search_filter_type_age_rating_subitem_g,
        "1"));
    ageRatingOptionList.add(createSubItem(R.string.other_search_filter_type_age_rating_subitem_pg,
        "10"));
    ageRatingOptionList.add(createSubItem(R.string.other_search_filter_type_age_rating_subitem_pg_12,
        "12"));
    ageRatingOptionList.add(createSubItem(R.string.other_search_filter_type_age_rating_subitem_pg_14,
        "14"));
    ageRatingOptionList.add(createSubItem(R.string.other_search_filter_type_age_rating_subitem_pg_16,
        "16"));
    ageRatingOptionList.add(createSubItem(R.string.other_search_filter_type_age_rating_subitem_pg_18,
        "18"));
  }

  private List<FilterType.FilterSubItem> getLastDaysOptionList() {
    if (lastDaysOptionList == null) setDefaultLastDaysSubItens();
    return lastDaysOptionList;
  }

  private void setDefaultLastDaysSubItens() {
    lastDaysOptionList = new ArrayList<>();
    lastDaysOptionList.add(createSubItem(R.string.other_search_filter_type_last_days_subitem_last_days,
        "Y"));
  }

  private List<FilterType.FilterSubItem> getLiveChannelTypeOptionList(FilterType type) {
    if (liveChannelTypeOptionList == null) setDefaultLiveChannelTypesSubItens(type);
    return liveChannelTypeOptionList;
  }

  /**
   * The select-all item goes first only when channel types are known and the type allows it; with
   * no types the list stays empty, without even that item.
   */
  private void setDefaultLiveChannelTypesSubItens(FilterType type) {
    liveChannelTypeOptionList = new ArrayList<>();
    if (liveChannelTypes != null) {
      if (type.hasAllOption()) {
        liveChannelTypeOptionList.add(getAllOptionSubItem());
      }
      for (LiveChannelType liveChannelType : liveChannelTypes) {
        liveChannelTypeOptionList.add(new FilterType.FilterSubItem(liveChannelType.getTitle(), liveChannelType.getValue()));
      }
    }
  }

  private List<FilterType.FilterSubItem> getLiveOrderOptionList() {
    if (null == liveOrderOptionList) {
      setDefaultLiveOrderSubItens();
    }

    return liveOrderOptionList;
  }

  private void setDefaultLiveOrderSubItens() {
    liveOrderOptionList = new ArrayList<>();
    liveOrderOptionList.add(createSubItem(R.string.all_filter_live_order_subitem_asc, TITLE_ASC));
    liveOrderOptionList.add(createSubItem(R.string.all_filter_live_order_subitem_desc, TITLE_DESC));
  }

  @NonNull
  private FilterType.FilterSubItem createSubItem(int stringresource, String property) {
    return new FilterType.FilterSubItem(stringresource, property);
  }

  @NonNull
  private FilterType.FilterSubItem getAllOptionSubItem() {
    // The select-all item takes its property from a string resource and is unchecked, with
    // isAllOption true.
    return new FilterType.FilterSubItem(R.string.all_filter_select_all_option_filter_text,
        NetNowApp.getInstance().getApplicationContext().getString(R.string.all_filter_select_all_option_filter_property), false, true);
  }

  /**
   * Clearing the cached options makes the next CHANNELS request rebuild them from this list.
   */
  public void setChannelList(List<ConfigChannel> channelList) {
    this.channelList = channelList;
    channelOptionList = null;
  }

  /**
   * Clearing the cached options makes the next LIVE_CHANNEL_TYPE request rebuild them, including
   * the select-all item.
   */
  public void setLiveChannelTypes(List<LiveChannelType> liveChannelTypes) {
    this.liveChannelTypes = liveChannelTypes;
    liveChannelTypeOptionList = null;
  }
}
