/*
 * Lists the filter categories the user can pick from, each with a title resource, whether only one
 * option may be chosen and whether a select-all item is offered. getFilterListItems hands the
 * lookup to the shared FilterManager. FilterSubItem is one selectable option, with either a
 * literal title or a string resource, a property value and checked and select-all flags.
 */
package br.com.lanvonix.now.ui.filter;

import android.content.Context;

import br.com.lanvonix.now.R;

import java.util.List;

public enum FilterType {

  /**
   * Arguments are the title resource, the single-option flag and the select-all flag; only
   * LIVE_CHANNEL_TYPE has select-all set.
   */
  CONTENTS(R.string.other_search_filter_type_contents, true, false),
  LAST_DAYS(R.string.other_search_filter_type_last_days, false, false),
  NEWS(R.string.other_search_filter_type_news, true, false),
  CHANNELS(R.string.other_search_filter_type_channels, false, false),
  AGE_RATING(R.string.other_search_filter_type_age_rating, false, false),
  LIVE_CHANNEL_TYPE(R.string.all_filter_live_channel_type, false, true),
  LIVE_ORDER(R.string.all_filter_live_order, true, false);

  private final int stringResource;
  /**
   * Title set at run time; because enum constants are shared, a title set here replaces the
   * resource title for every later caller.
   */
  private String title;
  private boolean isSingleOption;
  private final boolean hasAllOption;

  FilterType(int stringResource, boolean isSingleOption, boolean hasAllOption) {
    this.stringResource = stringResource;
    this.isSingleOption = isSingleOption;
    this.hasAllOption = hasAllOption;
  }

  private int getStringResource() {
    return stringResource;
  }

  /**
   * Returns the title set through setTitle if there is one; otherwise it resolves the string
   * resource with the given context.
   */
  public String getTitle(Context context) {
    if (title == null) return context.getString(getStringResource());
    else return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public boolean isSingleOption() {
    return isSingleOption;
  }

  public List<FilterSubItem> getFilterListItems() {
    return FilterManager.getInstance().getFilterList(this);
  }

  public boolean hasAllOption() {
    return hasAllOption;
  }

  /**
   * Exactly one of title and stringResource is set by each constructor; getTitle falls back to the
   * resource when title is null.
   */
  public static class FilterSubItem {

    private String title;
    private int stringResource;
    private String property;
    private boolean isChecked;
    private boolean isAllOption;

    public FilterSubItem(int stringResource, String property) {
      this(stringResource, property, false);
    }

    public FilterSubItem(int stringResource, String property, boolean isChecked) {
      this.stringResource = stringResource;
      this.property = property;
      this.isChecked = isChecked;
    }

    public FilterSubItem(String title, String property) {
      this(title, property, false);
    }

    public FilterSubItem(String title, String property, boolean isChecked) {
      this.title = title;
      this.property = property;
      this.isChecked = isChecked;
    }

    /**
     * Only this constructor sets isAllOption; the others leave it false.
     */
    public FilterSubItem(int stringResource, String property, boolean isChecked, boolean isAllOption) {
      this.stringResource = stringResource;
      this.property = property;
      this.isChecked = isChecked;
      this.isAllOption = isAllOption;
    }

    /**
     * Items built from a string resource resolve it against the context on each call, while items
     * built with a literal title return that title as given.
     */
    public String getTitle(Context context) {
      if (title == null) return context.getString(getStringResource());
      else return title;
    }

    private int getStringResource() {
      return stringResource;
    }

    public String getProperty() {
      return property;
    }

    public boolean isChecked() {
      return isChecked;
    }

    public void setChecked(boolean isChecked) {
      this.isChecked = isChecked;
    }

    public boolean isAllOption() { return isAllOption; }
  }
}
