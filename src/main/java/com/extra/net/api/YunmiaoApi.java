package com.extra.net.api;

import android.os.Handler;
import android.os.Looper;

import com.extra.net.bean.DownloadBean;
import com.extra.net.bean.DownloadReq;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Client of the game server. Its address is the setting "server" in server.properties beside this
 * class, or the system property yunmiao.server when that is set.
 */
public class YunmiaoApi {

    interface Service {
        @POST("obb")
        Call<DownloadBean> getObbData(@Body DownloadReq req);
    }

    /** The setting from server.properties, read once. */
    private static final String SERVER = loadServerSetting();

    private static YunmiaoApi instance;

    private final String baseUrl;
    private final Service service;

    private YunmiaoApi(String baseUrl) {
        this.baseUrl = baseUrl;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch views, so they run on the main thread as on a device.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(Service.class);
    }

    public static synchronized YunmiaoApi getInstance() {
        String url = System.getProperty("yunmiao.server", SERVER);
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new YunmiaoApi(url);
        }
        return instance;
    }

    private static String loadServerSetting() {
        Properties settings = new Properties();
        try (InputStream in = YunmiaoApi.class.getResourceAsStream("server.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return settings.getProperty("server");
    }

    public Call<DownloadBean> getObbData(DownloadReq req) {
        return service.getObbData(req);
    }
}
