/*
 * Describes what a category screen should show as one of several kinds of source: a home section,
 * a channel, a category, a link, or a kind with no payload. It is built either directly from a
 * model or from a deep-link UrlType. getContent turns the source into an Observable of Category
 * through the category or channel APIs, getTitle picks a display title from the same source, and
 * startIndex registers the page for app indexing. contentReceived decides which payload field each
 * of these reads, and the whole object can be passed between components as a Parcelable.
 */
package br.com.lanvonix.now.ui.category;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetNowApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.appIndexing.AppIndexingHelper;
import br.com.lanvonix.now.appIndexing.UrlType;
import br.com.lanvonix.now.data.api.category.CategoryApi;
import br.com.lanvonix.now.data.api.channel.ChannelApi;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.DeviceType;
import br.com.lanvonix.now.data.api.model.Link;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.ui.drawer.HomeType;
import br.com.lanvonix.now.ui.utils.LiveContentHelper;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import rx.Observable;

import timber.log.Timber;

/**
 * Armazena o tipo do conteúdo recebido (ContentReceived) e o conteúdo em si.
 */
public class CategoryObject implements Parcelable {

    /**
     * Kind of source held by the object; each getValue number equals the constant's ordinal, but
     * parceling writes the ordinal, not getValue.
     */
    public enum ContentReceived {
        HOME_TYPE(0),
        CONTENT(1),
        CATEGORY(2),
        LINK(3),
        APP(4),
        MOVIE_CATEGORY(5),
        TVSHOW_CATEGORY(6);

        private final int value;

        ContentReceived(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Deep-link paths separate words with hyphens, and titles are made by replacing each hyphen
     * with a space.
     */
    private static final String HYPHEN_CHARACTER = "-";
    private static final String SPACE_CHARACTER = " ";
    /**
     * The constructors set only the field that matches contentReceived; the other payload fields
     * stay null.
     */
    private HomeType homeType;
    private Content content;
    private Category category;
    private Link link;
    private ContentReceived contentReceived;

    public CategoryObject(HomeType homeType) {
        this.homeType = homeType;
        this.contentReceived = ContentReceived.HOME_TYPE;
    }

    public CategoryObject(Content content) {
        this.content = content;
        this.contentReceived = ContentReceived.CONTENT;
    }

    public CategoryObject(Category category) {
        this.category = category;
        this.contentReceived = ContentReceived.CATEGORY;
    }

    public CategoryObject(Link link) {
        this.link = link;
        this.contentReceived = ContentReceived.LINK;
    }

    /**
     * Maps a deep-link UrlType to a source. Section types become HOME_TYPE with the HomeType of
     * the same name, and HOME and any unlisted type fall back to HomeType.HOME.
     */
    public CategoryObject(UrlType urlType) {
        Link mLink;

        switch (urlType) {
            case CINEMA:
                this.homeType = HomeType.CINEMA;
                this.contentReceived = ContentReceived.HOME_TYPE;
                break;
            case TV:
                this.homeType = HomeType.TV;
                this.contentReceived = ContentReceived.HOME_TYPE;
                break;
            case SERIES:
                this.homeType = HomeType.SERIES;
                this.contentReceived = ContentReceived.HOME_TYPE;
                break;
            case KIDS:
                this.homeType = HomeType.KIDS;
                this.contentReceived = ContentReceived.HOME_TYPE;
                break;
            case NOW_CLUBE:
                this.homeType = HomeType.NOW_CLUBE;
                this.contentReceived = ContentReceived.HOME_TYPE;
                break;
            case LIVE:
                this.homeType = HomeType.LIVE;
                this.contentReceived = ContentReceived.HOME_TYPE;
                break;
            // These sections become links. The path is the category_txt_home string followed by
            // the UrlType path, and the title is the path with hyphens turned into spaces, so a
            // path of "a-b" gives the title "a b".
            case CLAROVIDEO:
            case COMBATE:
            case PHILOS:
                mLink = new Link();
                mLink.setPath(NetNowApp.getInstance().getApplicationContext().getString(R.string.category_txt_home) + urlType.getPath());
                mLink.setTitle(urlType.getPath().replace(HYPHEN_CHARACTER, SPACE_CHARACTER));
                this.link = mLink;
                this.contentReceived = ContentReceived.LINK;
                break;
            case CHANNEL:
                /**
                 * O canal é tratado como conteúdo, por isso o {@link ContentReceived} eh {@link ContentReceived#CONTENT}
                 */
                Content mContent = new Content();
                // Only the title is filled; getContent later fetches the channel by this title.
                mContent.setTitle(urlType.getPath().replace(HYPHEN_CHARACTER, SPACE_CHARACTER));
                this.content = mContent;
                this.contentReceived = ContentReceived.CONTENT;
                break;
            // These kinds carry no payload, so homeType, content, category and link all stay null.
            case MOVIE_CATEGORY:
                this.contentReceived = ContentReceived.MOVIE_CATEGORY;
                break;
            case TVSHOW_CATEGORY:
                this.contentReceived = ContentReceived.TVSHOW_CATEGORY;
                break;
            case KIDS_APP:
            case NET_APP:
                this.contentReceived = ContentReceived.APP;
                break;
            case HOME:
            default:
                this.homeType = HomeType.HOME;
                this.contentReceived = ContentReceived.HOME_TYPE;
                break;
        }
    }

    /**
     * Builds the Observable without subscribing to it. The filter flag and the device type are
     * read once here, when the method is called, and are fixed into the request.
     */
    protected Observable<Category> getContent() {
        final CategoryApi categoryApi = (CategoryApi) NetApi.getApi(NetApiType.CATEGORY_API);
        Observable<Category> categoryObservable;

        final boolean filterUserContent = AuthorizationManager.getInstance().getFilterUserContent();
        final DeviceType deviceType = FlavorApp.getInstance().getDeviceType();

        switch (contentReceived) {
            case CATEGORY:
                // A category already in hand is emitted as is, with no API call.
                categoryObservable = Observable.just(category);
                break;
            case CONTENT:

                /**
                 * Chama o {@link LiveContentHelper#addLiveToBanner(Category, String)} para adicionar o live no banner do canal;
                 * em caso de erro, mantém a categoria original.
                 */
                final ChannelApi channelApi = (ChannelApi) NetApi.getApi(NetApiType.CHANNEL_API);
                // The fallback covers only addLiveToBanner; an error from getChannel itself is not
                // caught here and reaches the subscriber.
                categoryObservable =
                        channelApi.getChannel(content.getTitle(), deviceType, filterUserContent)
                                .flatMap(category ->
                                        LiveContentHelper
                                                .addLiveToBanner(category, content.getTitle())
                                                .onErrorResumeNext(throwable -> {
                                                    Timber.w("Error getting live channels: %s", throwable.getMessage());
                                                    return Observable.just(category);
                                                }));
                break;
            case HOME_TYPE:
                categoryObservable = categoryApi.getPath(deviceType, homeType, filterUserContent);
                break;
            default:
                // LINK and every remaining kind (APP, MOVIE_CATEGORY and TVSHOW_CATEGORY) load the
                // path held by the link field.
                categoryObservable = categoryApi.getPath(deviceType, link, filterUserContent);

                break;
        }

        return categoryObservable;
    }

    public ContentReceived getContentReceived() {
        return contentReceived;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.homeType == null ? -1 : this.homeType.ordinal());
        dest.writeParcelable(this.content, flags);
        dest.writeParcelable(this.category, flags);
        dest.writeParcelable(this.link, flags);
        dest.writeInt(this.contentReceived != null ? this.contentReceived.ordinal() : -1);
    }

    public static final Parcelable.Creator<CategoryObject> CREATOR = new Parcelable.Creator<CategoryObject>() {
        @Override
        public CategoryObject createFromParcel(Parcel source) {
            return new CategoryObject(source);
        }

        @Override
        public CategoryObject[] newArray(int size) {
            return new CategoryObject[size];
        }
    };

    protected CategoryObject(Parcel in) {
        int tmpHomeType = in.readInt();
        // -1 marks a null enum; any other value is looked up by ordinal in values().
        this.homeType = tmpHomeType == -1 ? null : HomeType.values()[tmpHomeType];
        this.content = in.readParcelable(Content.class.getClassLoader());
        this.category = in.readParcelable(Category.class.getClassLoader());
        this.link = in.readParcelable(Link.class.getClassLoader());
        int tmpContentReceived = in.readInt();
        this.contentReceived = tmpContentReceived == -1 ? null : ContentReceived.values()[tmpContentReceived];
    }

    /**
     * Picks the title from the payload named by contentReceived, and LINK and every other kind
     * read the link's title. A null contentReceived, as restored from -1, makes the switch throw a
     * NullPointerException.
     */
    public String getTitle(Context context) {
        String title;

        switch (this.contentReceived) {
            case CATEGORY:
                title = this.category.getTitle();
                break;
            case CONTENT:
                title = this.content.getTitle();
                break;
            case HOME_TYPE:
                title = this.homeType.getTitle(context);
                break;
            default:
                title = this.link.getTitle();
                break;
        }

        return title;
    }

    //GOOGLE INDEXING

    protected void startIndex(final Context context) {
        // A new client with the AppIndex API is built on each call and handed to the helper.
        final GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(AppIndex.API).build();
        final AppIndexingHelper appIndexingHelper = AppIndexingHelper.getInstance();

        // Only CONTENT, HOME_TYPE and LINK are indexed; CATEGORY and the payload-free kinds match
        // no case and make no call.
        switch (contentReceived) {
            case CONTENT:
                // Channels are indexed under UrlType.CHANNEL using the channel title, the same
                // title the UrlType constructor derives from the path.
                appIndexingHelper.indexingPage(UrlType.CHANNEL, content.getTitle(), client);
                break;
            case HOME_TYPE:
                switch (homeType) {
                    case HOME:
                        // For HOME_TYPE, getTitle(context) resolves to homeType.getTitle(context),
                        // so this matches the other branches.
                        appIndexingHelper.indexingPage(UrlType.HOME, getTitle(context), client);
                        break;
                    case TV:
                        appIndexingHelper.indexingPage(UrlType.TV, homeType.getTitle(context), client);
                        break;
                    case CINEMA:
                        appIndexingHelper.indexingPage(UrlType.CINEMA, homeType.getTitle(context), client);
                        break;
                    case SERIES:
                        appIndexingHelper.indexingPage(UrlType.SERIES, homeType.getTitle(context), client);
                        break;
                    case KIDS:
                        appIndexingHelper.indexingPage(UrlType.KIDS, homeType.getTitle(context), client);
                        break;
                    case NOW_CLUBE:
                        appIndexingHelper.indexingPage(UrlType.NOW_CLUBE, homeType.getTitle(context), client);
                        break;
                    // LIVE and any other home type are not indexed.
                    default:
                        break;
                }
                break;
            case LINK:
                // CUSTOM keeps its path on the enum constant itself, so it is overwritten with
                // this link's title before indexing and stays set afterwards.
                UrlType.CUSTOM.setPath(link.getTitle());
                appIndexingHelper.indexingPage(UrlType.CUSTOM, link.getTitle(), client);
                break;
        }
    }

    /**
     * Returns homeType only when the source kind is HOME_TYPE, and null for every other kind even
     * if the field holds a value.
     */
    public HomeType getHomeType() {
        if (contentReceived == ContentReceived.HOME_TYPE) {
            return homeType;
        } else {
            return null;
        }
    }
}
