package com.obrevel.sdk.http;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * The SDK server's endpoints. Every form carries app_id, user_id and oaid
 * ({@link ObrevelHttp#params()}); every answer is {"code":0,"msg":"...","data":{...}}.
 */
public interface ObrevelService {

    /** Daily cash page home data. */
    @FormUrlEncoded
    @POST("sdk/everyday188/home")
    Call<ResponseBody> home(@FieldMap Map<String, String> fields);

    /** Claims a red packet: id, type ("2" limited, "3" rain, "4" lucky). */
    @FormUrlEncoded
    @POST("sdk/everyday188/receive")
    Call<ResponseBody> receive(@FieldMap Map<String, String> fields);

    /** Moves the change into the cash balance. */
    @FormUrlEncoded
    @POST("sdk/everyday188/transfer")
    Call<ResponseBody> transfer(@FieldMap Map<String, String> fields);

    /** Withdraws through the sudoku lottery: task_id. */
    @FormUrlEncoded
    @POST("sdk/everyday188/lottery")
    Call<ResponseBody> lottery(@FieldMap Map<String, String> fields);

    /** CPL task detail: id. */
    @FormUrlEncoded
    @POST("sdk/cpl/detail")
    Call<ResponseBody> cplDetail(@FieldMap Map<String, String> fields);

    /** Question task detail: id. */
    @FormUrlEncoded
    @POST("sdk/question/detail")
    Call<ResponseBody> questionDetail(@FieldMap Map<String, String> fields);

    /** Screenshot submit: text parts and one file part per screenshot slot (part name = slot id). */
    @Multipart
    @POST("sdk/screenshot/submit")
    Call<ResponseBody> submitScreenshots(@PartMap Map<String, RequestBody> fields,
                                         @Part List<MultipartBody.Part> files);
}
