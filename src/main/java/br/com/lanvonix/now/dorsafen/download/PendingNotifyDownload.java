/*
 * Parcelable record that pairs a download URI with its Content and the User who started it, so a
 * pending server notification can be persisted or passed between components. writeToParcel and the
 * Parcel constructor must keep the same field order, and CREATOR is how Android rebuilds
 * instances.
 */
package br.com.lanvonix.now.dorsafen.download;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.avsApi.model.User;

public class PendingNotifyDownload implements Parcelable {

    private String uri;
    private Content content;
    private User user;

    public PendingNotifyDownload(String uri, Content content, User user) {
        this.uri = uri;
        this.content = content;
        this.user = user;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is uri, content, user; the Parcel constructor reads in exactly this order.
        dest.writeString(this.uri);
        dest.writeParcelable(this.content, flags);
        dest.writeParcelable(this.user, flags);
    }

    protected PendingNotifyDownload(Parcel in) {
        this.uri = in.readString();
        // Each nested Parcelable is read with its own class's loader so the concrete type can be
        // rebuilt.
        this.content = in.readParcelable(Content.class.getClassLoader());
        this.user = in.readParcelable(User.class.getClassLoader());
    }

    public static final Parcelable.Creator<PendingNotifyDownload> CREATOR = new Parcelable.Creator<PendingNotifyDownload>() {
        @Override
        public PendingNotifyDownload createFromParcel(Parcel source) {
            return new PendingNotifyDownload(source);
        }

        @Override
        public PendingNotifyDownload[] newArray(int size) {
            return new PendingNotifyDownload[size];
        }
    };
}
