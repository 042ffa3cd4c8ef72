/*
 * A chip that also carries a date and can be passed in a Parcel. The date is written after the
 * Chip fields and read back in the same order by the Parcel constructor, which CREATOR calls to
 * rebuild instances.
 */
package br.com.lanvonix.now.ui.epg.guide;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.lanvonix.now.ui.component.chip.Chip;

import org.joda.time.LocalDate;

public class EpgChip extends Chip implements Parcelable {

    LocalDate localDate;

    public EpgChip(String name, LocalDate localDate) {
        super(name);
        this.localDate = localDate;
    }

    public EpgChip(String name, boolean selected, LocalDate localDate) {
        super(name, selected);
        this.localDate = localDate;
    }

    public LocalDate getLocalDate() {
        return localDate;
    }

    public void setLocalDate(LocalDate localDate) {
        this.localDate = localDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Joda's LocalDate is Serializable, so it goes through writeSerializable. The Parcel
        // constructor must read it after super(in) to match this write order.
        dest.writeSerializable(this.localDate);
    }

    protected EpgChip(Parcel in) {
        super(in);
        this.localDate = (LocalDate) in.readSerializable();
    }

    public static final Creator<EpgChip> CREATOR = new Creator<EpgChip>() {
        @Override
        public EpgChip createFromParcel(Parcel source) {
            return new EpgChip(source);
        }

        @Override
        public EpgChip[] newArray(int size) {
            return new EpgChip[size];
        }
    };
}
