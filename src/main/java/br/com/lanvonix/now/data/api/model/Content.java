/*
 * Parcelable base model for a catalog item, holding id, title, type, a channel list, images and
 * two nullable flags. getChannelsNames and getTvChannelType both read from the channel list, one
 * collecting names and one classifying by count. writeToParcel and the Parcel constructor must
 * keep the same field order. Subclasses write and read these base fields first by calling super,
 * so any change here shifts every subclass's parcel layout.
 */
package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Content implements Parcelable {

    private String id;
    private String title;
    private String type;
    /**
     * Starts as an empty list because the Parcel constructor reads into it with readList, which
     * appends to an existing list rather than creating one.
     */
    protected List<TvChannel> tvChannels = new ArrayList<>();
    private Images images;
    private Boolean hasLive;
    private Boolean isKids;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<TvChannel> getTvChannel() {
        return tvChannels;
    }

    /**
     * Channels with a null name are skipped, so the result can be shorter than the channel list;
     * three channels with one unnamed give two names.
     */
    public ArrayList<String> getChannelsNames(){
        ArrayList<String> channelList = new ArrayList<>();
        for(TvChannel channel : tvChannels){
            if(channel.getName() != null){
                channelList.add(channel.getName());
            }
        }
        return channelList;
    }

    public enum TvChannelType {
        NO_CHANNEL,
        SINGLE_CHANNEL,
        MULTI_CHANNEL
    }

    /**
     * Classifies by list size: null or empty gives NO_CHANNEL, one entry gives SINGLE_CHANNEL, and
     * two or more, for example three, give MULTI_CHANNEL.
     */
    public TvChannelType getTvChannelType(){
        if(tvChannels == null || tvChannels.isEmpty()){
            return TvChannelType.NO_CHANNEL;
        } else if(tvChannels.size() == 1) {
            return TvChannelType.SINGLE_CHANNEL;
        } else {
            return TvChannelType.MULTI_CHANNEL;
        }
    }

    public void setTvChannel(List<TvChannel> tvChannel) {
        this.tvChannels = tvChannel;
    }

    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public Boolean hasLive() {
        return hasLive;
    }

    public void setHasLive(Boolean hasLive) {
        this.hasLive = hasLive;
    }

    public Boolean isKids() {
        return isKids;
    }

    public void setKids(Boolean kids) {
        isKids = kids;
    }

    public Content() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side misreads
     * every later value.
     */
    protected Content(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.type = in.readString();
        in.readList(this.tvChannels, TvChannel.class.getClassLoader());
        this.images = in.readParcelable(Images.class.getClassLoader());
        // readValue, paired with writeValue, keeps a null Boolean as null instead of forcing it to
        // false.
        this.hasLive = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isKids = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.type);
        dest.writeList(this.tvChannels);
        dest.writeParcelable(this.images, flags);
        dest.writeValue(this.hasLive);
        dest.writeValue(this.isKids);
    }

    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel source) {
            return new Content(source);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };
}
