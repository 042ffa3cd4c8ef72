/*
 * Builds the Retrofit converters of the Net API from one shared Gson. Each answer type gets its
 * own Gson adapter, wrapped in NetGsonResponseBodyConverter, and request bodies are handed to a
 * standard GsonConverterFactory.
 */
package br.com.lanvonix.now.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gson converters of the Net API: answers go through NetGsonResponseBodyConverter, which turns a
 * body with "errorDescription" into an error; request bodies are written as plain Gson JSON.
 */
public class NetGsonConverterFactory extends Converter.Factory {

    private final Gson gson;
    private final GsonConverterFactory requestConverterFactory;

    public NetGsonConverterFactory(Gson gson) {
        this.gson = gson;
        // The delegate factory is built once from the same Gson, so requests and answers share its
        // naming rules and adapters.
        this.requestConverterFactory = GsonConverterFactory.create(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The full generic type is kept, so NetResponse<List<ConfigChannel>> parses its payload as
        // that list.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new NetGsonResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return requestConverterFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
