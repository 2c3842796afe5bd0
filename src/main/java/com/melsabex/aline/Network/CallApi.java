/*
 * Sends the app's reports and lookups to the backend through ApiInterface and reports each outcome
 * to one shared listener. Each static method builds its JSON body, creates a service from
 * ApiClient, and enqueues the call, so it returns at once and the result arrives later in
 * onResponse or onFailure. A call counts as successful only when the HTTP status is 200 and the
 * body's error code is 0; the listener then gets getCallStatus with that method's type code, 1 to
 * 6, and true or false. The advertisement and version calls also store their data in Constants
 * before reporting.
 */
package com.melsabex.aline.Network;

import com.melsabex.aline.Models.AdvertisementGet;
import com.melsabex.aline.Models.AppVersionGet;
import com.melsabex.aline.Models.General;
import com.melsabex.aline.Unit.Constants;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallApi {

    /**
     * Static, so a listener set through any instance serves every call and a later setter replaces
     * it; it must be set before any response arrives, since each callback invokes it without a
     * null check.
     */
    private static CallApCallback callApCallback;

    public void setCallApiCallback(CallApCallback callApiCallback) {
        CallApi.callApCallback = callApiCallback;
    }

    /**
     * type is the calling method's code, from 1 for advertisements to 6 for the version check;
     * status is true only for HTTP 200 with error code 0.
     */
    public interface CallApCallback {
        void getCallStatus(int type, boolean status);
    }

    /**
     * ▩取得廣告
     * reportType = 1
     */
    public static void getAdvertisements() {


        // ApiClient.getClient supplies the Retrofit instance that a new service proxy is created
        // from on each call.
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<AdvertisementGet> call = apiService.getAllAdList("YOUR_API_TOKEN");

        // Asynchronous: this method returns before the request completes, and the listener is told
        // later.
        call.enqueue(new Callback<AdvertisementGet>() {
            @Override
            public void onResponse(Call<AdvertisementGet> call, Response<AdvertisementGet> response) {
                // Only exactly 200 counts; any other status, including other 2xx codes, reports
                // false without reading the body.
                if (response.code() == 200) {
                    // A non-zero error code in the body is a failure even when the HTTP status is
                    // 200.
                    if (response.body().getError_code() != 0) {
                        callApCallback.getCallStatus(1, false);
                    } else {
                        //Removal old AD data.
                        if (Constants.Ad_ArrayList != null) {
                            // Clearing keeps the same list object, so holders of that list see the
                            // new entries; the loop below still adds to Constants.Ad_ArrayList, so
                            // the list must exist before this call.
                            Constants.Ad_ArrayList.clear();
                        }

                        //Copy all ad data into constants arraylist.
                        for (int i = 0; i < response.body().getAdvertisements().size(); i++) {
                            // Entries are added in server order and sorted afterwards, which needs
                            // the advertisement model to be Comparable; the listener hears of
                            // success only after sorting.
                            Constants.Ad_ArrayList.add(response.body().getAdvertisements().get(i));
                        }

                        //Sort by natural order.
                        Collections.sort(Constants.Ad_ArrayList);

                        callApCallback.getCallStatus(1, true);
                    }
                } else {
                    callApCallback.getCallStatus(1, false);
                }
            }

            @Override
            public void onFailure(Call<AdvertisementGet> call, Throwable t) {
                // Network errors, timeouts and response conversion failures all arrive here and
                // report type 1 as false.
                callApCallback.getCallStatus(1, false);
            }
        });
    }

    /**
     * ▩紀錄App使用
     * reportType = 2
     */
    public static void newAppLog() {

        JSONObject params = new JSONObject();

        try {
            // os is sent as 2 in each JSON body built here.
            params.put("os", 2);
        } catch (JSONException e) {
            // A JSONException only prints; the request is still sent with whatever fields were put
            // before it.
            e.printStackTrace();
        }

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        // params.toString() gives the JSON text passed as the body, here {"os":2}.
        Call<General> call = apiService.newAppLog("YOUR_API_TOKEN", params.toString());

        call.enqueue(new Callback<General>() {
            @Override
            public void onResponse(Call<General> call, Response<General> response) {
                if (response.code() == 200) {
                    if (response.body().getError_code() != 0) {
                        callApCallback.getCallStatus(2, false);
                    } else {
                        callApCallback.getCallStatus(2, true);
                    }
                } else {
                    callApCallback.getCallStatus(2, false);
                }
            }

            @Override
            public void onFailure(Call<General> call, Throwable t) {
                callApCallback.getCallStatus(2, false);
            }
        });
    }

    /**
     * ▩紀錄廣告體內容點擊數
     * reportType = 3
     */
    public static void newAdLog(int adID) {
        JSONObject params = new JSONObject();
        try {
            // For example adID 12 produces a body with id 12 and os 2.
            params.put("id", adID);
            params.put("os", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<General> call = apiService.newAdLog("YOUR_API_TOKEN", params.toString());

        call.enqueue(new Callback<General>() {
            @Override
            public void onResponse(Call<General> call, Response<General> response) {
                if (response.code() == 200) {
                    if (response.body().getError_code() != 0) {
                        callApCallback.getCallStatus(3, false);
                    } else {
                        callApCallback.getCallStatus(3, true);
                    }
                } else {
                    callApCallback.getCallStatus(3, false);
                }
            }

            @Override
            public void onFailure(Call<General> call, Throwable t) {
                callApCallback.getCallStatus(3, false);
            }
        });
    }

    /**
     * ▩記錄電台收聽數
     * reportType = 4
     */
    public static void newChannelLog(int stationID) {
        JSONObject params = new JSONObject();
        try {
            // The station number goes under the key channel, not id.
            params.put("channel", stationID);
            params.put("os", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<General> call = apiService.newChannelLog("YOUR_API_TOKEN", params.toString());

        call.enqueue(new Callback<General>() {
            @Override
            public void onResponse(Call<General> call, Response<General> response) {
                if (response.code() == 200) {
                    if (response.body().getError_code() != 0) {
                        callApCallback.getCallStatus(4, false);
                    } else {
                        callApCallback.getCallStatus(4, true);
                    }
                } else {
                    callApCallback.getCallStatus(4, false);
                }
            }

            @Override
            public void onFailure(Call<General> call, Throwable t) {
                callApCallback.getCallStatus(4, false);
            }
        });
    }

    /**
     * ▩記錄電台持續收聽時間
     * reportType = 5
     */
    public static void newListeninglLog(int stationID, String startTime, String endTime) {
        JSONObject params = new JSONObject();
        try {
            params.put("channel", stationID);
            // Start and end times are sent as the given strings, with no parsing or ordering
            // check.
            params.put("start_time", startTime);
            params.put("end_time", endTime);
            params.put("os", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<General> call = apiService.newListeningLog("YOUR_API_TOKEN", params.toString());

        call.enqueue(new Callback<General>() {
            @Override
            public void onResponse(Call<General> call, Response<General> response) {
                if (response.code() == 200) {
                    if (response.body().getError_code() != 0) {
                        callApCallback.getCallStatus(5, false);
                    } else {
                        callApCallback.getCallStatus(5, true);
                    }
                } else {
                    callApCallback.getCallStatus(5, false);
                }
            }

            @Override
            public void onFailure(Call<General> call, Throwable t) {
                callApCallback.getCallStatus(5, false);
            }
        });
    }

    /**
     * ▩取得最新版本
     * reportType = 6
     */
    public static void getAppVersion() {
        // The version check sends no Authorization header, making it the only call here without a
        // token.
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<AppVersionGet> call = apiService.getAppVersion();

        call.enqueue(new Callback<AppVersionGet>() {
            @Override
            public void onResponse(Call<AppVersionGet> call, Response<AppVersionGet> response) {
                if (response.code() == 200) {
                    if (response.body().getError_code() != 0) {
                        callApCallback.getCallStatus(6, false);
                    } else {
                        // The numeric Android version code is stored as a string, e.g. code 15
                        // becomes "15", next to its version name, before the listener is told.
                        Constants.VERSIONCODE = String.valueOf(response.body().getVersions().getAndroid().getCode());
                        Constants.VERSIONNAME = response.body().getVersions().getAndroid().getName();

                        callApCallback.getCallStatus(6, true);
                    }
                } else {
                    callApCallback.getCallStatus(6, false);
                }
            }

            @Override
            public void onFailure(Call<AppVersionGet> call, Throwable t) {
                callApCallback.getCallStatus(6, false);
            }
        });
    }
}
