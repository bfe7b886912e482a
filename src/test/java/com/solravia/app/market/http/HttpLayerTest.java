/*
 * Calls the HTTP layer directly against the stub market server, with no screen. A PageCall is run
 * page after page to check its page, pageSize and contextData parameters and a rolled-back retry.
 * Other tests cover list and file parameters, the code-200 success rule, ConversionException for a
 * body of the wrong type, IOException from a failing server, and a download log sent through
 * LogCenter that the server records. The server is shared, so its failing flag is reset after each
 * test.
 */
package com.solravia.app.market.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.solravia.app.market.download.logreport.DownloadLogRequest;
import com.solravia.app.market.download.logreport.dao.DownloadReport;
import com.solravia.app.market.http.bean.PageListResponse;
import com.solravia.app.market.http.request.AppApi;
import com.solravia.app.market.http.request.AppApiFactory;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.log.LogCenter;
import com.solravia.app.market.log.ResultCallback;
import com.solravia.app.market.os.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.device.Device;
import stubs.device.DeviceRunner;
import stubs.market.MarketServer;

/**
 * The rules the presenters rest on: paging parameters, the success rule, conversion and transport
 * errors, and the download log sent through LogCenter.
 */
@RunWith(DeviceRunner.class)
@Config(application = Application.class)
public class HttpLayerTest {
    /**
     * Taken from the factory's single instance; JUnit builds a new test object per test, so each
     * test reads it anew.
     */
    private final AppApi api = AppApiFactory.getInstance().getApi();

    @Before
    public void setUp() {
        // AppContext is given the Robolectric application before any test makes a request.
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The stub server is shared across tests, so a failing flag left on here would make later
        // tests fail.
        MarketServer.shared().setFailing(false);
    }

    @Test
    public void pagesSendThePageNumberAndTheServersContext() throws Exception {
        // A page size of 45 goes out as the pageSize parameter, and with the stub server's list it
        // yields two pages.
        PageCall<App> call = api.getAppList(45);

        PageListResponse<App> first = call.executeNextPage();
        // Page 1 goes out without a context: the null value is left out of the request.
        assertEquals("1", call.request.getParams().get("page"));
        // A null parameter is left out of the request's parameters, so the lookup gives null
        // instead of an empty value.
        assertNull(call.request.getParams().get("contextData"));
        assertEquals("45", call.request.getParams().get("pageSize"));
        assertEquals(1, first.getData().getPage().getNowPage());

        PageListResponse<App> second = call.executeNextPage();
        assertEquals("2", call.request.getParams().get("page"));
        // Page 2 sends back the contextData the server returned with page 1.
        assertEquals(first.getData().getPage().getContextData(), call.request.getParams().get("contextData"));
        assertEquals(2, second.getData().getPage().getNowPage());
        // Page 2 is the last page at this size, so hasMore is false.
        assertFalse(second.getData().getPage().hasMore());

        // A retry of a page rolls the page number back, and the same page is asked for again.
        call.setNowPage(call.getNowPage() - 1);
        // After page 2 getNowPage() is 2; setting it to 1 makes the next executeNextPage ask for
        // page 1 + 1 = 2 again.
        assertEquals(2, call.executeNextPage().getData().getPage().getNowPage());
    }

    @Test
    public void onlyListsOfFilesAreSentAsFiles() {
        File shot = new File("shot.png");
        // A list of strings becomes a plain parameter holding the list's text, "[1, 2]", while a
        // list of File values goes into the file parameters.
        HttpRequest request = new HttpRequest.HttpRequestBuilder().setResponseType(String.class)
                .addParam("ids", new ArrayList<>(List.of("1", "2"))).addParam("shots", List.of(shot)).build();
        assertEquals("[1, 2]", request.getParams().get("ids"));
        assertEquals(List.of(shot), request.getFileParams().get("shots"));
    }

    @Test
    public void onlyCode200CountsAsSuccess() throws Exception {
        assertTrue(HttpProxyFactory.isSuccess(api.getAppDetail(101).execute()));
        assertFalse(HttpProxyFactory.isSuccess(api.getAppDetail(999).execute()));
        // A null response counts as a failure here and throws nothing.
        assertFalse(HttpProxyFactory.isSuccess(null));
    }

    @Test
    public void aBodyThatIsNotTheResponseTypeIsAConversionError() throws Exception {
        try {
            // The icon's PNG body cannot be turned into the call's response type, so execute
            // throws ConversionException and fail() is never reached.
            api.requestResponse(new HashMap<>(), AppApiFactory.BASE_URL + "/img/icon/101.png").execute();
            fail();
        } catch (ConversionException expected) {
        }
        // With the server failing, the same kind of request that succeeded above now ends in an
        // IOException.
        MarketServer.shared().setFailing(true);
        try {
            api.getAppDetail(101).execute();
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void downloadLogIsPostedAndRecordedByTheServer() {
        DownloadReport report = new DownloadReport();
        report.setSoftId("101");
        report.setType(2);
        report.setPackageName("com.example.soft.s101");
        report.setFileMd5("abc");
        DownloadLogRequest request = new DownloadLogRequest();
        request.url = AppApiFactory.BASE_URL + AppApi.PATH + "addDownLog";
        request.report = report;
        // Slot 0 is set on success and slot 1 on failure; an array is used because the callback
        // can only write into an effectively final variable.
        boolean[] done = new boolean[2];
        request.callback = new ResultCallback() {
            @Override public void onSuccess() { done[0] = true; }
            @Override public void onResult(String result) { }
            @Override public void onFailure() { done[1] = true; }
        };
        // The log count before sending is kept so that logs.get(before) reads the entry this test
        // added, whatever earlier tests left on the shared server.
        int before = MarketServer.shared().getDownloadLogs().size();

        LogCenter.getInstance().enqueue(request);
        // The wait ends on either callback, so a failure shows up as the assertTrue below failing
        // and not as an endless wait.
        Device.runUntil(() -> done[0] || done[1]);

        assertTrue(done[0]);
        List<Map<String, String>> logs = MarketServer.shared().getDownloadLogs();
        Map<String, String> received = logs.get(before);
        assertEquals("101", received.get("softId"));
        assertEquals("2", received.get("type"));
        assertEquals("abc", received.get("fileMd5"));
        assertEquals("com.example.soft.s101", received.get("packageName"));
    }
}
