/*
 * Holds one playable item for the player: its content, product, media URL, bookmark, advertising
 * and rental flags, and media type. It can travel between Android components as a Parcelable. The
 * media type drives isLive, isTrailer, isDownload and getType, and getPlaybackId picks the id by
 * content class. writeToParcel and the Parcel constructor must write and read the fields in the
 * same order.
 */
package br.com.lanvonix.now.ui.player;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.data.api.model.Product;
import br.com.lanvonix.now.data.api.model.TvChannel;

public class Media implements Parcelable {

    /**
     * Parceling stores the ordinal, not value, so the declaration order fixes what each stored
     * number means.
     */
    enum MediaType {
        CONTENT(0),
        TRAILER(1),
        LIVE(2),
        DOWNLOADED(3);

        private final int value;

        MediaType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private Content content;
    private Product product;
    private String mediaUrl;
    private int bookMark;
    private boolean hasAdvertising;
    private boolean isRented;
    private MediaType mediaType;

    public Media(Content content, String mediaUrl, int bookMark, boolean hasAdvertising, boolean isRented, MediaType mediaType) {
        this.content = content;
        this.mediaUrl = mediaUrl;
        this.bookMark = bookMark;
        this.hasAdvertising = hasAdvertising;
        this.isRented = isRented;
        this.mediaType = mediaType;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getBookMark() {
        return bookMark;
    }

    public void setBookMark(int bookMark) {
        this.bookMark = bookMark;
    }

    public boolean hasAdvertising() {
        return hasAdvertising;
    }

    public void setHasAdvertising(boolean hasAdvertising) {
        this.hasAdvertising = hasAdvertising;
    }

    public boolean isRented() {
        return isRented;
    }

    public void setRented(boolean rented) {
        isRented = rented;
    }

    /**
     * Movie and Episode use their cpId, and live media uses the id of the first TV channel;
     * anything else returns the initial empty string. The class checks come before isLive, so a
     * live item whose content is a Movie or Episode still gets the cpId.
     */
    public String getPlaybackId(){
        String id = "";

        if(getContent() instanceof Movie){
            id = ((Movie)getContent()).getCpId();
        }else if(getContent() instanceof Episode){
            id = ((Episode)getContent()).getCpId();
        }else if (isLive()){
            id = ((TvChannel)getContent().getTvChannel().get(0)).getId();
        }

        return id;
    }

    public String getType(){
        // Any type other than LIVE, including a null type, counts as "VOD".
        if (getMediaType() == MediaType.LIVE) return "LIVE";
        else return "VOD";
    }


    /**
     * Leaves every field at its default, so mediaType is null until set.
     */
    public Media() {
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isLive(){
        return mediaType == MediaType.LIVE;
    }

    public boolean isTrailer(){
        return mediaType == MediaType.TRAILER;
    }

    public boolean isDownload(){return mediaType == MediaType.DOWNLOADED;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.content, flags);
        dest.writeParcelable(this.product, flags);
        dest.writeString(this.mediaUrl);
        dest.writeInt(this.bookMark);
        // Booleans go out as one byte, 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte(this.hasAdvertising ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRented ? (byte) 1 : (byte) 0);
        // A null type is written as -1, otherwise the ordinal, so DOWNLOADED goes out as 3 and
        // reads back through values()[3].
        dest.writeInt(this.mediaType == null ? -1 : this.mediaType.ordinal());
    }

    protected Media(Parcel in) {
        // Fields are read in the exact order writeToParcel writes them; any mismatch would misread
        // every later field.
        this.content = in.readParcelable(Content.class.getClassLoader());
        this.product = in.readParcelable(Product.class.getClassLoader());
        this.mediaUrl = in.readString();
        this.bookMark = in.readInt();
        this.hasAdvertising = in.readByte() != 0;
        this.isRented = in.readByte() != 0;
        int tmpMediaType = in.readInt();
        this.mediaType = tmpMediaType == -1 ? null : MediaType.values()[tmpMediaType];
    }

    /**
     * Android uses this CREATOR to rebuild Media from a parcel and to allocate arrays of it.
     */
    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
