package com.solravia.app.market.comment.presenter;

/**
 * The presenter for {@link com.solravia.app.market.comment.view.DetailView}.
 */
public interface DetailPresenter {

    /**
     * Load application's detail.
     * @param appId application's id
     */
    void loadAppDetail(int appId);

    /**
     * Show qr code of the given content.
     * @param content text to encode
     */
    void showQrCode(String content);

    /**
     * Clear cached image.
     */
    void clearCache();

}
