/*
 * Declares the backend endpoints as a Retrofit interface, and the holder that builds the client
 * for them. Every endpoint is a POST whose reply is parsed into a BaseResponse wrapper. Endpoints
 * that take a Map send it as the JSON body. For each call, data flows like this: the converter
 * serializes the map, SignatureInterceptor wraps and encrypts it, then the response's data field
 * is decrypted and UnauthorizedGsonConverterFactory parses it and reacts to a 401 status. The
 * returned Observables are cold, so nothing is sent until something subscribes. For an endpoint
 * without a body, Retrofit sends an empty body; the interceptor still wraps it in a signed
 * envelope, with the data left empty and unencrypted.
 */
package com.seltalia.gnews.network;

import com.google.gson.JsonObject;
import com.seltalia.gnews.config.ServerUrls;
import com.seltalia.gnews.mvp.model.BannerBean;
import com.seltalia.gnews.mvp.model.BaseResponse;
import com.seltalia.gnews.mvp.model.CoinMsgBean;
import com.seltalia.gnews.mvp.model.CpdBean;
import com.seltalia.gnews.mvp.model.CsjBannerBean;
import com.seltalia.gnews.mvp.model.DrawcashBean;
import com.seltalia.gnews.mvp.model.DrawcashRecordBean;
import com.seltalia.gnews.mvp.model.GoldRecordBean;
import com.seltalia.gnews.mvp.model.HomeRuningMsgBean;
import com.seltalia.gnews.mvp.model.MainVideoMsgBean;
import com.seltalia.gnews.mvp.model.MealBean;
import com.seltalia.gnews.mvp.model.MyInfo;
import com.seltalia.gnews.mvp.model.NewsBaseBean;
import com.seltalia.gnews.mvp.model.RiskBean;
import com.seltalia.gnews.mvp.model.SignMsgBean;
import com.seltalia.gnews.mvp.model.TaskCpdBean;
import com.seltalia.gnews.mvp.model.TurnBean;
import com.seltalia.gnews.mvp.model.UserBean;
import com.seltalia.gnews.mvp.model.UserTaskMsgBean;
import com.seltalia.gnews.mvp.model.Version;
import com.seltalia.gnews.mvp.model.WalkBean;
import com.seltalia.gnews.mvp.model.WaterBean;
import com.seltalia.gnews.mvp.model.WithdrawBean;

import com.seltalia.gnews.utils.CryptoUtils.AesCrypto;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * @desc: 请求接口
 */

public interface ApiService {

    /**
     * Holds no instance: each buildService call makes a new OkHttp client and Retrofit proxy. A
     * caller that wants to share connections and the interceptor across requests must keep the
     * returned ApiService itself.
     */
    class ApiServiceHolder {
        public static ApiService buildService() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // OkHttp retries here, below the application interceptor, so a retried attempt resends
            // the already signed and encrypted request rather than signing it again.
            builder.retryOnConnectionFailure(true);
            // Connect, read and write each get their own 20-second limit, so one slow call can
            // take longer than 20 seconds in total.
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(20, TimeUnit.SECONDS);
            builder.writeTimeout(20, TimeUnit.SECONDS);
            // The AES key is read once, when the client is built. A later change to the value
            // AesCrypto.getKey returns only reaches clients built after that change.
            SignatureInterceptor interceptor = new SignatureInterceptor(AesCrypto.getKey());
            // Added as an application interceptor, so it runs once per call. It sees the body only
            // after the converter has serialized it, and it rewrites the response before the
            // converter parses it.
            builder.interceptors().add(interceptor);
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.client(builder.build());
            // Endpoint paths are relative, so Retrofit appends them to whatever ServerUrls.resolve
            // returns; Retrofit rejects a base URL that doesn't end in a slash.
            retrofitBuilder.baseUrl(ServerUrls.resolve("http://api.app-backend.example/"));
            // The only converter registered, so it handles every body and reply type here,
            // including JsonObject and Object. It always receives the already decrypted response
            // text.
            retrofitBuilder.addConverterFactory(UnauthorizedGsonConverterFactory.createDefault());
            // create() with no scheduler makes each Observable run its call synchronously on the
            // subscribing thread, unless the caller adds subscribeOn.
            retrofitBuilder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
            // Returns a dynamic proxy; calling an interface method only builds a cold Observable.
            return retrofitBuilder.build().create(ApiService.class);
        }
    }

    /**
     * 上报广告收益
     * @param map       请求参数
     * @return          成功
     */
    @POST("api/reportAdIncome")
    Observable<BaseResponse<Object>> reportAdIncome(
            @Body Map<String, Object> map
    );

    /**
     * 保存安装应用的信息
     * @param map       请求参数
     */
    @POST("api/saveInstallAppRecord")
    Observable<BaseResponse<JsonObject>> saveInstallAppRecord(
            @Body Map<String, Object> map
    );

    /**
     * 上报广告调用
     * @param map       请求参数
     */
    @POST("stasticis/adCall/add")
    Observable<BaseResponse<Object>> addAdCall(
            @Body Map<String, Object> map
    );

    /**
     * 上报广告缓存结果
     * @param map       请求参数
     * @return          成功
     */
    @POST("api/reportAdPreloadStatus")
    Observable<BaseResponse<Object>> reportAdPreloadStatus(
            @Body Map<String, Object> map
    );

    /**
     * 上报ecpm值
     * @param map       请求参数
     * @return          成功
     */
    @POST("api/reporGromeEcpm")
    Observable<BaseResponse<JsonObject>> reportGromeEcpm(
            @Body Map<String, Object> map
    );

    /**
     * 添加标签
     * @return          成功
     */
    @POST("na/addTag")
    Observable<BaseResponse<Object>> addTag(
            @Body Map<String, Object> map
    );

    /**
     * 上报增加金币信息
     * @return          成功
     */
    @POST("api/reportAddCoinMsg")
    Observable<BaseResponse<JsonObject>> reportAddCoinMsg(
            @Body Map<String, Object> map
    );

    /**
     * 上报首页新闻时长
     * @return          成功
     */
    @POST("api/addHomeNewsTime")
    Observable<BaseResponse<JsonObject>> reportHomeNewsTime(
            @Body Map<String, Object> map
    );

    /**
     * 按载体类型设置当天状态
     * @return          成功
     */
    @POST("api/setStatusInOneDayByCarrierType")
    Observable<BaseResponse<Object>> setStatusByCarrierType(
            @Body Map<String, Object> map
    );

    /**
     * 获取GroMore金币信息
     * @return          成功
     */
    @POST("api/getCoinMsgWithGroMore")
    Observable<BaseResponse<CoinMsgBean>> getCoinMsgGroMore(
            @Body Map<String, Object> map
    );

    /**
     * 获取网络运行信息
     * @return          成功
     */
    @POST("api/getNetworkRuningMsg")
    Observable<BaseResponse<CsjBannerBean>> getNetworkRunningMsg(
            @Body Map<String, Object> map
    );

    /**
     * 获取签到信息
     * @return          成功
     */
    @POST("api/signMsg")
    Observable<BaseResponse<SignMsgBean>> getSignMsg();

    /**
     * 获取视频页红包信息
     * @return          成功
     */
    @POST("api/getVedioPageRedMsg")
    Observable<BaseResponse<MainVideoMsgBean>> getVideoPageRedMsg(
            @Body Map<String, Object> map
    );

    /**
     * 获取首页新闻极速版信息
     * @return          成功
     */
    @POST("api/getHomeNewsMiniMsg")
    Observable<BaseResponse<MainVideoMsgBean>> getHomeNewsMiniMsg();

    /**
     * 获取首页新闻基础信息
     * @param map       请求参数
     * @return          成功
     */
    @POST("api/getHomeNewsBaseMsg")
    Observable<BaseResponse<MainVideoMsgBean>> getHomeNewsBaseMsg(
            @Body Map<String, Object> map
    );

    /**
     * 获取记录
     * @return          成功
     */
    @POST("api/getDiRecords")
    Observable<BaseResponse<GoldRecordBean>> getDiRecords();

    /**
     * 获取当前账户余额
     * @return          成功
     */
    @POST("api/getUserCoinMsg")
    Observable<BaseResponse<DrawcashBean>> getUserCoinMsg();

    /**
     * 提交提现申请
     * @param map       请求体内容Map
     * @return          成功
     */
    @POST("api/addCashoutReq/v6")
    Observable<BaseResponse<JsonObject>> addCashoutReqV6(
            @Body Map<String, Object> map
    );

    /**
     * 获取当前提现记录
     * @return          提现记录
     */
    @POST("api/getCashOutRecords")
    Observable<BaseResponse<DrawcashRecordBean>> getCashOutRecords();

    /**
     * 游客登录
     * @param map       请求体内容Map
     * @return          成功
     */
    @POST("api/visitorlogin")
    Observable<BaseResponse<UserBean>> visitorLogin(
            @Body Map<String, Object> map
    );

    /**
     * 手机号登录
     * @param map       请求体内容Map
     * @return          成功
     */
    @POST("api/mobilelogin")
    Observable<BaseResponse<UserBean>> mobileLogin(
            @Body Map<String, Object> map
    );

    /**
     * 微信登录
     * @param map       请求体内容Map
     * @return          成功
     */
    @POST("api/wechatlogin")
    Observable<BaseResponse<UserBean>> wechatLogin(
            @Body Map<String, Object> map
    );

    /**
     * 绑定微信
     * @param map       请求体内容Map
     * @return          成功
     */
    @POST("api/bindingWechat")
    Observable<BaseResponse<UserBean>> bindingWechat(
            @Body Map<String, Object> map
    );

    /**
     * 绑定手机
     * @param map       请求体内容Map
     * @return          成功
     */
    @POST("api/bindingMobile")
    Observable<BaseResponse<UserBean>> bindingMobile(
            @Body Map<String, Object> map
    );

    /**
     * 提现页信息
     * @return          提现页信息
     */
    @POST("api/getCashoutPageMsg/v6")
    Observable<BaseResponse<WithdrawBean>> getCashoutPageMsg();

    /**
     * 获取用户基础信息
     * @return          基础信息
     */
    @POST("api/getAutoUserHallBaseMsg/base")
    Observable<BaseResponse<MyInfo>> getAutoUserHallBaseMsg(
            @Body Map<String, Object> map
    );

    /**
     * 获取用户跑马灯
     * @return          跑马灯信息
     */
    @POST("api/getHomeRuningMsg")
    Observable<BaseResponse<HomeRuningMsgBean>> getHomeRunningMsg();

    /**
     * 检查是否有升级，有升级，展示更新内容
     * @return          返回版本升级信息
     */
    @POST("common/checkUpgrade.do")
    Observable<BaseResponse<Version>> checkUpgrade(
            @Body Map<String, Object> map
    );

    /**
     * 获取新闻基础配置
     * @return          配置信息
     */
    @POST("common/newsBase")
    Observable<BaseResponse<NewsBaseBean>> getNewsBase();

    /**
     * 发送绑定手机验证码
     * @param map       请求参数
     * @return          成功
     */
    @POST("api/sendMobileBindingCode")
    Observable<BaseResponse<Object>> sendMobileBindingCode(
            @Body Map<String, Object> map
    );

    /**
     * 保存终端信息
     * @param map       请求参数
     * @return          成功
     */
    @POST("api/saveTer")
    Observable<BaseResponse<Object>> saveTerminal(
            @Body Map<String, Object> map
    );

    /**
     * 发送用户手机验证码
     * @param map       请求参数
     * @return          成功
     */
    @POST("api/sendMobileCode")
    Observable<BaseResponse<Object>> sendMobileCode(
            @Body Map<String, Object> map
    );

    /**
     * 用户反馈
     * @param map       请求参数
     * @return          成功
     */
    @POST("api/feedback")
    Observable<BaseResponse<Object>> submitFeedback(
            @Body Map<String, Object> map
    );

    /**
     * 获取用户基础信息
     * @return          基础信息
     */
    @POST("api/getHallBaseMsg")
    Observable<BaseResponse<UserTaskMsgBean>> getHallBaseMsg();

    /**
     * 获取CPD基础信息
     * @param map       请求参数
     * @return          CPD信息
     */
    @POST("api/114/getCPDBaseMsg")
    Observable<BaseResponse<CpdBean>> getCpdBaseMsg(
            @Body Map<String, Object> map
    );

    /**
     * 获取turn信息
     * @param map       请求参数
     * @return          turn信息
     */
    @POST("api/turnWithGrome/getTurnMsg")
    Observable<BaseResponse<TurnBean>> getTurnMsg(
            @Body Map<String, Object> map
    );

    /**
     * 提交turn信息
     * @return          成功
     */
    @POST("api/turn/addTurnToOtherMsg")
    Observable<BaseResponse<Object>> addTurnToOther(
            @Body Map<String, Object> map
    );

    /**
     * 获取CPD应用使用模式信息
     * @return          CPD任务信息
     */
    @POST("api/getCpdUseAppModelMsg")
    Observable<BaseResponse<TaskCpdBean>> getCpdUseAppModelMsg();

    /**
     * 获取用户基础信息
     * @return          基础信息
     */
    @POST("api/getAutoUserHallBaseMsg/v6")
    Observable<BaseResponse<MyInfo>> getAutoUserHallBaseMsgV6(
            @Body Map<String, Object> map
    );

    /**
     * 点击获取水滴
     * @return          增加水滴信息
     */
    @POST("api/clickForWater")
    Observable<BaseResponse<JsonObject>> clickForWater();

    /**
     * 点击获取步数
     * @return          增加步数信息
     */
    @POST("api/clickForWalk")
    Observable<BaseResponse<JsonObject>> clickForWalk();

    /**
     * 获取刷新后的水滴值
     * @return          水滴值
     */
    @POST("api/getWaterMsg")
    Observable<BaseResponse<WaterBean>> getWaterMsg();

    /**
     * 上报网络运行信息
     * @return          成功
     */
    @POST("api/reportNetWorkRuningMsg")
    Observable<BaseResponse<Object>> reportNetWorkRunningMsg(
            @Body Map<String, Object> map
    );

    /**
     * 获取步数信息
     * @return          步数信息
     */
    @POST("api/getWalkMsg")
    Observable<BaseResponse<WalkBean>> getWalkMsg();

    /**
     * 获取Meal信息
     * @return          Meal信息
     */
    @POST("api/getMealMsg")
    Observable<BaseResponse<MealBean>> getMealMsg();

    /**
     * 提交提现申请
     * @param map       请求体内容Map
     * @return          成功
     */
    @POST("api/addCashoutReq/v4")
    Observable<BaseResponse<JsonObject>> addCashoutReqV4(
            @Body Map<String, Object> map
    );

    /**
     * 获取金币记录
     * @return          成功
     */
    @POST("api/getCoinRecords")
    Observable<BaseResponse<GoldRecordBean>> getCoinRecords();

    /**
     * 注册设备
     * @param map       请求参数
     * @return          成功
     */
    @POST("api/registerDevice")
    Observable<BaseResponse<JsonObject>> registerDevice(
            @Body Map<String, Object> map
    );

    /**
     * 保存终端信息
     * @return          成功
     */
    @POST("api/saveTerminalInfo")
    Observable<BaseResponse<Object>> saveTerminalInfo(
            @Body Map<String, Object> map
    );

    /**
     * 保存风控信息
     * @return          风控信息
     */
    @POST("api/riskinfo/save")
    Observable<BaseResponse<RiskBean>> saveRiskInfo(
            @Body Map<String, Object> map
    );

    /**
     * 获取banner
     * @return          banner信息
     */
    @POST("api/myHotActivity")
    Observable<BaseResponse<BannerBean>> getMyHotActivity(
            @Body Map<String, Object> map
    );

}
