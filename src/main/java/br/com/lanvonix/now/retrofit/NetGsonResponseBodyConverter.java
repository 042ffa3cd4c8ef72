/*
 * Converts a Retrofit response body into a typed object through a Gson type adapter, but checks
 * the raw text first. A JSON object that carries an error description becomes an IOException with
 * a localized message. Text that cannot be tokenized as JSON becomes an IOException carrying that
 * text.
 */
package br.com.lanvonix.now.retrofit;

import br.com.lanvonix.now.NetNowApp;
import br.com.lanvonix.now.R;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Converter;

public class NetGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    public NetGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public static final String ERROR_DESCRIPTION_KEY = "errorDescription";
    public static final String MESSAGE_KEY = "message";

    @Override
    public T convert(ResponseBody value) throws IOException {

        try {
            // The body is read into one string so that the error check and the adapter both parse
            // the same text; the finally block closes the body whether parsing succeeds or throws.
            final String content = value.string();
            if (!validateResponse(content)) {
                return null;
            }
            return adapter.fromJson(content);
        } finally {
            value.close();
        }
    }

    private boolean validateResponse(String content) throws IOException {
        try {
            Object json = new JSONTokener(content).nextValue();

            if (json instanceof JSONObject) {
                JSONObject object = (JSONObject) json;
                // Example: {"errorDescription":"X","message":"Y"} gives the localized prefix
                // followed by "X - Y". If "message" is absent, getString throws JSONException and
                // the catch below reports the raw body instead.
                if (object.has(ERROR_DESCRIPTION_KEY)) {
                    String errorMessage = String.format(NetNowApp.getInstance().getResources().getString(R.string.other_avs_exception) + "%s - %s", object.getString(ERROR_DESCRIPTION_KEY), object.getString(MESSAGE_KEY));
                    throw new IOException(errorMessage);
                }
            }

            return true;

        } catch (JSONException e) {
            throw new IOException(content);
        }
    }
}
