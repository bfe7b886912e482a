package com.solravia.app.market.http.request;

import com.solravia.app.market.http.AbsPageCall;
import com.solravia.app.market.http.Call;
import com.solravia.app.market.http.MethodNameAnnotation;
import com.solravia.app.market.http.MethodValueAnnotation;
import com.solravia.app.market.http.PageCall;
import com.solravia.app.market.http.Param;
import com.solravia.app.market.http.ParameterAnnotation;
import com.solravia.app.market.http.ParameterMarker;
import com.solravia.app.market.http.ParameterValueAnnotation;
import com.solravia.app.market.http.bean.ListBean;
import com.solravia.app.market.http.bean.Response;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.http.request.model.CommentData;
import com.solravia.app.market.http.request.model.GameCategoryData;
import com.solravia.app.market.http.request.model.RankData;
import com.solravia.app.market.http.request.model.RecommendData;
import com.solravia.app.market.http.request.model.SearchResultData;

import java.util.List;
import java.util.Map;

/**
 * The market server's API. GET methods carry @MethodNameAnnotation, POST methods
 * @MethodValueAnnotation; relative paths are resolved against the market's base address.
 */
public interface AppApi {
    String PATH = "/index.php?c=apiEmulator&d=";

    @MethodNameAnnotation(PATH + "getAppList")
    PageCall<App> getAppList(@ParameterValueAnnotation("pageSize") int pageSize);

    @MethodNameAnnotation(PATH + "getGameCategories")
    Call<Response<GameCategoryData>> getGameCategories();

    @MethodNameAnnotation(PATH + "getGameList")
    PageCall<App> getGameList(@ParameterValueAnnotation("cateId") int cateId,
                              @ParameterValueAnnotation("pageSize") int pageSize);

    @MethodNameAnnotation(PATH + "getRecommendData")
    Call<Response<RecommendData>> getRecommendData();

    @MethodNameAnnotation(PATH + "getRankList")
    Call<Response<RankData>> getRankList();

    @MethodNameAnnotation(PATH + "getAppDetail")
    Call<Response<App>> getAppDetail(@ParameterValueAnnotation("softId") int softId);

    @MethodNameAnnotation(PATH + "getComments")
    AbsPageCall<CommentData> getComments(@ParameterValueAnnotation("softId") int softId);

    @MethodNameAnnotation(PATH + "getHotWords")
    Call<Response<ListBean<App>>> getAppsCall();

    @MethodNameAnnotation(PATH + "search")
    AbsPageCall<SearchResultData> getSearchCall(@ParameterValueAnnotation("keyword") String keyword,
                                                @ParameterValueAnnotation("pageSize") int pageSize);

    /** apps: the installed packages as {"sys":[{"pn","vc"}],"user":[...]}; answers the newer ones. */
    @MethodValueAnnotation(PATH + "checkUpgrade")
    Call<Response<List<App>>> checkUpgrade(@ParameterValueAnnotation("apps") String apps);

    @MethodNameAnnotation(PATH + "checkSelfUpgrade")
    Call<Response<App>> checkSelfUpgrade(@ParameterValueAnnotation("versionCode") int versionCode);

    /** Posts a form to the given URL and reads the market envelope back. */
    @MethodValueAnnotation
    Call<Response> requestResponse(@Param Map<String, String> params, @ParameterAnnotation String url);

    @MethodValueAnnotation
    Call<String> postForString(@Param Map<String, String> params, @ParameterAnnotation String url,
                               @ParameterMarker Map<String, String> headers);

    @MethodNameAnnotation
    Call<String> getForString(@Param Map<String, String> params, @ParameterAnnotation String url,
                              @ParameterMarker Map<String, String> headers);
}
