package com.solravia.app.market.comment.view;

import com.solravia.app.market.http.request.model.App;

/**
 * View that shows an application's information. 
 */
public interface DetailView {

    /**
     * Show application's information.
     * @param app application's item
     */
    void showApp(App app);

    /**
     * Show qr code image.
     * @param uri qr code image's uri
     */
    void showQrImage(String uri);

    /**
     * Show load error view.
     */
    void showLoadError();

}
