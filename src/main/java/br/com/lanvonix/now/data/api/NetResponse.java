package br.com.lanvonix.now.data.api;

/**
 * Envelope of every Net API answer: a status (the all_ok string on success), a message for the
 * user and the payload in response.
 */
public class NetResponse<T> {

    private String status;
    private String message;
    private T response;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }
}
