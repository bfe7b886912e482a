/*
 * Loads an app's detail and builds a QR code image for given text. Each runs on an IO thread, and
 * results reach the view on the main thread. The QR image is written as a JPEG into the device
 * cache directory, named after the content's hash code. Its path is kept in cachedPath, which
 * generateQrCode checks to reuse or delete the previous image and which clearCache uses to delete
 * it. Only one cached image path is tracked at a time.
 */
package com.solravia.app.market.comment.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.solravia.app.market.R;
import com.solravia.app.market.comment.view.DetailView;
import com.solravia.app.market.http.HttpProxyFactory;
import com.solravia.app.market.http.bean.Response;
import com.solravia.app.market.http.HttpException;
import com.solravia.app.market.http.request.AppApiFactory;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.log.Logger;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.util.DeviceInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DetailPresenterImpl implements DetailPresenter {

    private DetailView view;
    /**
     * Plain path of the last QR image handed to the view. handlePath sets it on the main thread,
     * and generateQrCode reads it on the io thread.
     */
    private String cachedPath;

    public DetailPresenterImpl(DetailView view) {
        this.view = view;
    }

    @Override
    public void loadAppDetail(final int appId) {
        Observable.OnSubscribe<App> s = new Observable.OnSubscribe<App>() {
            @Override
            public void call(Subscriber<? super App> subscriber) {
                try {
                    // The response counts as a failure unless the status is success, the data is
                    // non-null and the url is non-empty. showApp therefore only ever receives an
                    // app with a url.
                    Response<App> response = AppApiFactory.getInstance().getApi().getAppDetail(appId).execute();
                    if (HttpProxyFactory.isSuccess(response) && response.getData() != null
                            && !TextUtils.isEmpty(response.getData().url)) {
                        subscriber.onNext(response.getData());
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new HttpException());
                    }
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        };
        Observable.create(s).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<App>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Network exceptions, bad statuses and a missing url all end here.
                view.showLoadError();
            }

            @Override
            public void onNext(App t) {
                handleApp(t);
            }

            private void handleApp(App app) {
                view.showApp(app);
            }
        });
    }

    @Override
    public void showQrCode(final String content) {
        Observable.OnSubscribe<String> s = new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // A null or missing file becomes an IllegalStateException. onError below is empty,
                // so a failed QR code changes nothing on screen.
                File file = generateQrCode(content);
                if (file != null && file.exists()) {
                    subscriber.onNext(file.getPath());
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new IllegalStateException());
                }
            }
        };
        Observable.create(s).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String t) {
                handlePath(t);
            }

            private void handlePath(String t) {
                cachedPath = t;
                view.showQrImage("file://" + t);
            }
        });
    }

    @Override
    public void clearCache() {
        // Only the file is deleted and cachedPath stays set. A later generateQrCode finds the file
        // missing and builds a new one.
        if (!TextUtils.isEmpty(cachedPath)) {
            File file = new File(cachedPath);
            if (file.exists() && file.delete()) {
                Logger.debug("DetailPresenterImpl", "Cache clear successfully!");
            }
        }
    }

    private File generateQrCode(String content) {
        try {
            // The name depends only on the content's hash code, so asking again with the same text
            // maps to the same file name.
            String cacheName = content.hashCode() + ".jpg";
            // reuse the cached image if it was made for the same content, else drop it
            if (!TextUtils.isEmpty(cachedPath)) {
                // If the cached file exists and has this name, it is returned without encoding
                // again. If it exists under another name, it is deleted. If it is gone, a new
                // image is built.
                boolean same = cachedPath.endsWith(cacheName);
                File cache = new File(cachedPath);
                if (cache.exists()) {
                    if (same) {
                        return cache;
                    }
                    if (cache.delete()) {
                        Logger.debug("DetailPresenterImpl", "Clear old cache : " + cache.getName());
                    }
                }
            }

            String cacheDir = DeviceInfo.getCachePath(AppContext.getContext());
            // Without a usable cache directory nothing is written and null is returned.
            if (!TextUtils.isEmpty(cacheDir) && new File(cacheDir).exists()) {
                MultiFormatWriter writer = new MultiFormatWriter();
                int width = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.qr_code_width);
                Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // UTF-8 lets non-ASCII text be encoded, and level L uses the least
                // error-correction space. MARGIN 0 removes the quiet zone so the code fills the
                // width.
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                hints.put(EncodeHintType.MARGIN, 0);
                BitMatrix bitMatrix = writer.encode(
                        content, BarcodeFormat.QR_CODE, width, width, hints);
                // Pixels are stored row by row at index i * width + j, where i is the row and j
                // the column. That is why bitMatrix.get takes (j, i), as x then y. Set modules
                // become opaque black and the rest opaque white.
                int[] pixels = new int[width * width];
                for (int i = 0; i < width; i++) {  
                    for (int j = 0; j < width; j++) {  
                        if (bitMatrix.get(j, i)) {
                            pixels[i * width + j] = 0xff000000;
                        } else {
                            pixels[i * width + j] = 0xffffffff;
                        }
                    }  
                }  

                Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);  
                bitmap.setPixels(pixels, 0, width, 0, 0, width, width);

                File file = new File(cacheDir, cacheName);
                Logger.debug("detail", "ready to compress : " + file.getPath());
                // The stream is closed after writing; the file is returned only if compress reports
                // success.
                FileOutputStream out = new FileOutputStream(file);
                // JPEG at quality 100.
                boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                if (compressed) {
                    return file;
                }
            }
        } catch (Throwable e) {
            Logger.error("detail", e);
        }
        // Returns null when there is no cache directory, when compress fails, or after any
        // throwable.
        return null;
    }

}
