/*
 * Creates a Retrofit implementation of the given interface for the analytics API. Each call builds
 * a fresh Gson converter and an OkHttp client with 2-second connect and 5-second read timeouts and
 * full request and response body logging. The base URL comes from the ontrack.url.analytics system
 * property, with a default.
 */
package global.ontrack.ontrackpersonal.managers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    public static <S> S createAnalyticsService(Class<S> serviceClass) {
        Gson gson = new GsonBuilder()
                .create();
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(2000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .addInterceptor(httpLoggingInterceptor);

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(System.getProperty("ontrack.url.analytics", "https://analytics-api.example/first-release/dynamodb/prod/"))
                .addConverterFactory(GsonConverterFactory.create(gson));
        retrofitBuilder.client(builder.build());
        return retrofitBuilder.build().create(serviceClass);
    }
}
