package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;

/**
 * A kids' character shown in the characters carousel. notFound marks a character the server
 * could not match, which the carousel shows differently.
 */
public class Character extends Content {

    private boolean notFound;

    public Character() {
    }

    public boolean isNotFound() {
        return notFound;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (notFound ? 1 : 0));
    }

    protected Character(Parcel in) {
        super(in);
        this.notFound = in.readByte() != 0;
    }

    public static final Creator<Character> CREATOR = new Creator<Character>() {
        public Character createFromParcel(Parcel source) {
            return new Character(source);
        }

        public Character[] newArray(int size) {
            return new Character[size];
        }
    };
}
