/*
 * Holds one catalogue section and passes it between Android components as a Parcel. writeToParcel
 * and the Parcel constructor handle the same fields in the same order, so a field added to one
 * must be added to the other at the same position. Both enums travel as their ordinal, which the
 * reader maps back through values(), so the writing and reading sides must share the same constant
 * order.
 */
package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A page or a carousel of the catalogue: its contents, its sub-categories (the carousels of a
 * page), how it is laid out and where its link leads.
 */
public class Category implements Parcelable {

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
    private String title;
    /**
     * Defaults to EDITORIAL when nothing sets it, but a null written to a parcel still reads back
     * as null.
     */
    private CategoryTypes type = CategoryTypes.EDITORIAL;
    private CategoryLayout layout;
    private List<Content> contents = new ArrayList<>();
    private List<Category> categories = new ArrayList<>();
    private Link link;
    private int total;
    private TvChannel tvChannel;

    public Category() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CategoryTypes getType() {
        return type;
    }

    public void setType(CategoryTypes type) {
        this.type = type;
    }

    public CategoryLayout getLayout() {
        return layout;
    }

    public void setLayout(CategoryLayout layout) {
        this.layout = layout;
    }

    public List<Content> getContents() {
        return contents;
    }

    public void setContents(List<Content> contents) {
        this.contents = contents;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public TvChannel getTvChannel() {
        return tvChannel;
    }

    public void setTvChannel(TvChannel tvChannel) {
        this.tvChannel = tvChannel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        // Writes the ordinal, or -1 for null; for example, the third CategoryTypes constant is
        // written as 2 and read back as values()[2].
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.layout == null ? -1 : this.layout.ordinal());
        // writeList keeps each entry's class, so Movies, Episodes and LiveContents come back as such.
        dest.writeList(this.contents);
        // Each sub-category is written through its own writeToParcel, so nested pages and
        // carousels are written recursively; 307 reads them back with Category.CREATOR.
        dest.writeTypedList(this.categories);
        dest.writeParcelable(this.link, flags);
        dest.writeInt(this.total);
        dest.writeParcelable(this.tvChannel, flags);
    }

    protected Category(Parcel in) {
        this.title = in.readString();
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : CategoryTypes.values()[tmpType];
        int tmpLayout = in.readInt();
        this.layout = tmpLayout == -1 ? null : CategoryLayout.values()[tmpLayout];
        // readList adds into the list that the field initializer has already created, so this step
        // depends on contents not being null at this point.
        in.readList(this.contents, Content.class.getClassLoader());
        // createTypedArrayList gives null if a null list was written, so categories can end up
        // null even though the field starts as an empty list.
        this.categories = in.createTypedArrayList(Category.CREATOR);
        this.link = in.readParcelable(Link.class.getClassLoader());
        this.total = in.readInt();
        this.tvChannel = in.readParcelable(TvChannel.class.getClassLoader());
    }
}
