/*
 * Posts a JSON body to the /config_delivery path of a fixed base URL and returns the parsed reply
 * as an RxJava Observable. Each call builds a new Retrofit instance with Gson conversion and
 * RxJava2 adaptation and creates the service proxy. It then fills the body with fixed pt and chs
 * values plus the caller's version, channel and name. The request is sent only when the Observable
 * is subscribed.
 */
package com.baidu.common.network;

import io.reactivex.Observable;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public enum RetrofitClient {
    INSTANCE;

    String BASE_URL = "https://ota.vendor.example";
    /**
     * Nothing in the shown code assigns PID, so every request body carries pid 0.
     */
    private static int PID = 0;

    public interface OtaServiceApi {
        @POST("/config_delivery")
        Observable<OtaResponse> getOtaServiceObservable(@Body OtaServiceBody body);
    }

    /**
     * Gson serializes these private fields by their names, so the JSON keys are pt, pid, chs,
     * clientver, channel and name.
     */
    public static class OtaServiceBody {
        private int pt;
        private int pid;
        private String chs;
        private String clientver;
        private String channel;
        private String name;

        public OtaServiceBody(int pt, int pid, String chs, String clientver, String channel, String name) {
            this.pt = pt;
            this.pid = pid;
            this.chs = chs;
            this.clientver = clientver;
            this.channel = channel;
            this.name = name;
        }
    }

    /**
     * Gson fills these fields from reply keys of the same names, and data is kept as an unparsed
     * string.
     */
    public class OtaResponse {
        public int errno;
        public String msg;
        public String data;
    }

    public Observable<OtaResponse> getOtaServiceObservable(String clientver, String channelString,
                String nameString) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        OtaServiceApi otaService = retrofit.create(OtaServiceApi.class);
        return otaService.
                getOtaServiceObservable(new OtaServiceBody(1,
                        PID, "tv", clientver, channelString, nameString));
    }
}
