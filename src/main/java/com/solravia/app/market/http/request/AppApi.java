/*
 * Declares the market server's endpoints for a dynamic proxy, which AppApiFactory builds against
 * its base address. Each method's annotation gives the verb and, for most methods, a path made
 * from PATH and an action name. @Param names each field the server reads. Paged lists return
 * PageCall or AbsPageCall, single answers return Call of a Response envelope, and the last three
 * methods take a full URL, form fields and, for two of them, headers.
 */
package com.solravia.app.market.http.request;

import com.solravia.app.market.http.AbsPageCall;
import com.solravia.app.market.http.Call;
import com.solravia.app.market.http.GET;
import com.solravia.app.market.http.POST;
import com.solravia.app.market.http.PageCall;
import com.solravia.app.market.http.Params;
import com.solravia.app.market.http.Url;
import com.solravia.app.market.http.Headers;
import com.solravia.app.market.http.Param;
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
 * The market server's API. GET methods carry @GET, POST methods
 * @POST; relative paths are resolved against the market's base address.
 */
public interface AppApi {
    /**
     * Each annotated path appends its action after d=, so getAppList becomes
     * /index.php?c=apiEmulator&d=getAppList.
     */
    String PATH = "/index.php?c=apiEmulator&d=";

    /**
     * Returns a paged call of apps rather than one envelope, with pageSize as the page length.
     */
    @GET(PATH + "getAppList")
    PageCall<App> getAppList(@Param("pageSize") int pageSize);

    /**
     * The cateId of each category listed here is the value getGameList takes.
     */
    @GET(PATH + "getGameCategories")
    Call<Response<GameCategoryData>> getGameCategories();

    @GET(PATH + "getGameList")
    PageCall<App> getGameList(@Param("cateId") int cateId,
                              @Param("pageSize") int pageSize);

    @GET(PATH + "getRecommendData")
    Call<Response<RecommendData>> getRecommendData();

    @GET(PATH + "getRankList")
    Call<Response<RankData>> getRankList();

    @GET(PATH + "getAppDetail")
    Call<Response<App>> getAppDetail(@Param("softId") int softId);

    /**
     * Each page is a CommentData, which carries the comment counts along with the page of
     * comments.
     */
    @GET(PATH + "getComments")
    AbsPageCall<CommentData> getComments(@Param("softId") int softId);

    /**
     * Reads the getHotWords action as a list of apps.
     */
    @GET(PATH + "getHotWords")
    Call<Response<ListBean<App>>> getAppsCall();

    @GET(PATH + "search")
    AbsPageCall<SearchResultData> getSearchCall(@Param("keyword") String keyword,
                                                @Param("pageSize") int pageSize);

    /** apps: the installed packages as {"sys":[{"pn","vc"}],"user":[...]}; answers the newer ones. */
    @POST(PATH + "checkUpgrade")
    Call<Response<List<App>>> checkUpgrade(@Param("apps") String apps);

    /**
     * AppUpgradeHelper sends the running market's own version code; an App is expected in return
     * only when a newer version exists.
     */
    @GET(PATH + "checkSelfUpgrade")
    Call<Response<App>> checkSelfUpgrade(@Param("versionCode") int versionCode);

    /** Posts a form to the given URL and reads the market envelope back. */
    @POST
    Call<Response> requestResponse(@Params Map<String, String> params, @Url String url);

    @POST
    Call<String> postForString(@Params Map<String, String> params, @Url String url,
                               @Headers Map<String, String> headers);

    /**
     * Same as postForString, but the params are sent with a GET.
     */
    @GET
    Call<String> getForString(@Params Map<String, String> params, @Url String url,
                              @Headers Map<String, String> headers);
}
