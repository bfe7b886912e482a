/*
 * Runs log uploads off the main thread. enqueue wraps a LogTask in a Message for a handler on a
 * dedicated background thread. That handler calls the task's handle with itself and then its send
 * with this object. A task's send comes back through submit, which picks one of two request paths.
 * Both paths wrap an asynchronous HTTP call in an RxJava Observable and report to the task's
 * ResultCallback. The single instance and its thread are created lazily on the first getInstance
 * call.
 */
package com.solravia.app.market.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.solravia.app.market.http.Call;
import com.solravia.app.market.http.Callback;
import com.solravia.app.market.http.HttpProxyFactory;
import com.solravia.app.market.http.bean.Response;
import com.solravia.app.market.http.HttpException;
import com.solravia.app.market.http.request.AppApiFactory;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class LogCenter implements LogSubmitter {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile LogCenter instance;
    /**
     * Bound to the looper of the thread started in the constructor, so queued tasks are handled
     * one at a time on that single thread.
     */
    private LogHandler handler;

    /**
     * The thread must be started before getLooper is called, because getLooper waits for the
     * started thread to prepare its looper.
     */
    private LogCenter() {
        HandlerThread thread = new HandlerThread("logCenter");
        thread.start();
        handler = new LogHandler(thread.getLooper());
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, makes two threads racing on first use create only one instance.
     */
    public static LogCenter getInstance() {
        if(instance == null) {
            synchronized (LogCenter.class) {
                if(instance == null) {
                    instance = new LogCenter();
                }
            }
        }
        return instance;
    }

    /**
     * A null task is ignored. Otherwise the task travels in message.obj and is handled later on
     * the log thread, so this method returns at once.
     */
    public void enqueue(LogTask task) {
        if(task != null) {
            Message message = handler.obtainMessage();
            message.obj = task;
            handler.sendMessage(message);
        }
    }

    /**
     * With useHeaders true, the request goes through sendRequest, which sends the headers and
     * hands the response body to onResult. With false it goes through request, which ignores
     * headers and method and only reports success or failure.
     */
    @Override
    public void submit(String url, Map<String, String> params, Map<String, String> headers, boolean useHeaders, int method, ResultCallback callback) {
        if(useHeaders) {
            sendRequest(url, params, headers, method, callback);
        } else {
            request(url, params, callback);
        }
    }

    /**
     * Uses POST when method is 0 and GET for any other value, for example 1. A null or empty url
     * sends nothing and leaves the callback uncalled.
     */
    private void sendRequest(String url, Map<String, String> params, Map<String, String> headers, int method, ResultCallback callback) {
        if(!TextUtils.isEmpty(url)) {
            // Subscription and event delivery both run on the io scheduler, so the ResultCallback
            // methods are called on an io worker thread, not on the main or log thread.
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(final Subscriber<? super String> subscriber) {
                    Call<String> call;
                    if(method == 0) {
                        call = AppApiFactory.getInstance().getApi().postForString(params, url, headers);
                    } else {
                        call = AppApiFactory.getInstance().getApi().getForString(params, url, headers);
                    }
                    // Bridges the HTTP callback into the subscriber. A success emits the body and
                    // then completes, so the callback sees onResult followed by onSuccess. A
                    // failure only errors, so the callback sees only onFailure.
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onSuccess(Call<String> call, String result) {
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable cause) {
                            subscriber.onError(cause);
                        }
                    });
                }
            })
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    onResult((String)o);
                }

                @Override
                public void onCompleted() {
                    if(callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if(callback != null) {
                        callback.onFailure();
                    }
                }

                // Reached only from onNext. It forwards the response body when a callback is
                // present.
                public void onResult(String s) {
                    if(callback != null) {
                        callback.onResult(s);
                    }
                }
            });
        }
    }

    /**
     * Only the status checked by HttpProxyFactory.isSuccess matters here. A success completes
     * without emitting, so onResult is never reached and the callback gets onSuccess. A
     * non-success response becomes an HttpException and the callback gets onFailure. A null or
     * empty url sends nothing.
     */
    private void request(String url, Map<String, String> params, ResultCallback callback) {
        if(!TextUtils.isEmpty(url)) {
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(final Subscriber<? super String> subscriber) {
                    AppApiFactory.getInstance().getApi().requestResponse(params, url).enqueue(new Callback<Response>() {
                        @Override
                        public void onSuccess(Call<Response> call, Response result) {
                            if(HttpProxyFactory.isSuccess(result)) {
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new HttpException());
                            }
                        }

                        @Override
                        public void onFailure(Call<Response> call, Throwable cause) {
                            subscriber.onError(cause);
                        }
                    });
                }
            })
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    onResult((String)o);
                }

                @Override
                public void onCompleted() {
                    if(callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if(callback != null) {
                        callback.onFailure();
                    }
                }

                public void onResult(String result) {
                    //do nothing
                }
            });
        }
    }

    /**
     * Handles one LogTask per message on the log thread. handle runs before send, so whatever
     * handle does is finished before send submits the request through this LogCenter.
     */
    class LogHandler extends Handler {
        public LogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message whose obj is null is skipped.
            LogTask task = (LogTask) msg.obj;
            if(task != null) {
                task.handle(handler);
                task.send(LogCenter.this);
            }
        }
    }
}
