package global.ontrack.ontrackpersonal.interfaces;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The analytics service, relative to RetrofitManager's base URL.
 */
public interface ApiAnalyticsInterface {

    /**
     * Only the call's success matters: the answer is read as Void, so any response body is
     * discarded.
     */
    @POST("analytics")
    Call<Void> createAnalyticsEntry(@Body JsonObject entry);
}
