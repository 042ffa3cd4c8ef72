package br.com.lanvonix.now.data.api;

/**
 * Optional parts of a content that the server adds to its answer. toString gives the value sent,
 * so lists of includes can be joined directly into the include parameter.
 */
public enum ContentInclude {
    DETAILS("details"),
    IMAGES("images");

    private final String value;

    ContentInclude(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
