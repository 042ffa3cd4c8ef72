package br.com.lanvonix.now.data.api.content;

/**
 * Kind of offer the personalised recommendations are drawn from, sent as the type parameter.
 */
public enum NewRecommendedType {
    SVOD("SVOD"),
    TVOD("TVOD"),
    SVOD_TVOD("SVOD_TVOD");

    private final String value;

    NewRecommendedType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
