/*
 * Parcelable pairing of a Content with a Product and a flag that records whether a product was
 * actually supplied. The single-argument constructor stores an empty Product and leaves the flag
 * false, so callers tell the cases apart with hasProduct() rather than by a null check.
 * writeToParcel and the Parcel constructor handle content, product and flag in the same order.
 */
package br.com.lanvonix.now.ui.viewModel;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Product;

public class ContentProduct implements Parcelable {
    private Content content;
    private Product product;
    /**
     * True after the two-argument constructor or any setProduct call, even one that passes null.
     */
    private boolean hasProduct;

    public ContentProduct (Content content){
        this.content = content;
        this.product = new Product();
    }

    public ContentProduct (Content content, Product product){
        this.content = content;
        this.product = product;
        this.hasProduct = true;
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
        this.hasProduct = true;
        this.product = product;
    }

    public boolean hasProduct() {
        return hasProduct;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.content, flags);
        dest.writeParcelable(this.product, flags);
        // Parcel has no boolean writer here, so the flag goes out as one byte; it must stay last,
        // because the reading constructor takes fields in this exact order.
        dest.writeByte(this.hasProduct ? (byte) 1 : (byte) 0);
    }

    protected ContentProduct(Parcel in) {
        this.content = in.readParcelable(Content.class.getClassLoader());
        this.product = in.readParcelable(Product.class.getClassLoader());
        this.hasProduct = in.readByte() != 0;
    }

    public static final Creator<ContentProduct> CREATOR = new Creator<ContentProduct>() {
        @Override
        public ContentProduct createFromParcel(Parcel source) {
            return new ContentProduct(source);
        }

        @Override
        public ContentProduct[] newArray(int size) {
            return new ContentProduct[size];
        }
    };
}
