package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.app.AMTApplication;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.util.PreferenceUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of every presenter. A request is a form POST (multipart when files go along) to
 * R.string.base_url + path, carrying the stored KEY_TOKEN in the "token" header. It runs on an IO
 * thread; the callback hears on the main thread onRequestStart, then onRequestSuccess with the
 * envelope's data read into the caller's type or onRequestError(tag, code, msg), then
 * onRequestFinish. The server answers {"code":"200","msg":"...","data":...}; code 401 (token
 * unknown or expired) also posts RxBus 4, code 402 (replaced by a newer login) posts RxBus 3 with
 * the server's message. A failed connection reports code "-2"; an unreadable answer or any other
 * failure while asking reports "-1".
 */
public abstract class BasePresenter {
    /**
     * One client is shared by every presenter. Connects are limited to 15 s and reads to 30 s. A
     * timeout is an IOException and reports "-2".
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * This mapper keeps the default of failing on unknown properties. An unexpected field in data
     * makes convertValue throw IllegalArgumentException, which reports "-1".
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    protected final String tag;
    protected final ActivityCallback callback;

    protected BasePresenter(String tag, ActivityCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    /**
     * Posts params (may be null); type null means the answer carries no data worth reading.
     */
    protected void post(String path, Map<String, String> params, TypeReference<?> type) {
        upload(path, null, params, type);
    }

    /**
     * Posts params and files as a multipart form, each file under its map key (img1, image1, ...).
     */
    protected void upload(String path, Map<String, File> files, Map<String, String> params, TypeReference<?> type) {
        // Runs on the caller's thread before any IO starts. Every later callback comes on the main
        // thread.
        callback.onRequestStart(tag);
        // Anything call throws outside its own catches, such as a bad URL from the builder,
        // becomes "-1". This way onRequestFinish still follows.
        Observable.fromCallable(() -> call(path, files, params, type))
                .onErrorReturn(e -> new Result("-1", "服务器数据异常", null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::deliver);
    }

    private Result call(String path, Map<String, File> files, Map<String, String> params, TypeReference<?> type) {
        RequestBody body;
        // With no files the body is a plain url-encoded form, so post never sends multipart.
        if (files == null || files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Null values are left out of the form. A singletonMap with a null id
                    // therefore sends no id field.
                    if (e.getValue() != null) form.add(e.getKey(), e.getValue());
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getValue() != null) multipart.addFormDataPart(e.getKey(), e.getValue());
                }
            }
            for (Map.Entry<String, File> e : files.entrySet()) {
                // Each part is named by its map key and keeps the file's own name. The content
                // type is always octet-stream.
                multipart.addFormDataPart(e.getKey(), e.getValue().getName(),
                        RequestBody.create(e.getValue(), MediaType.parse("application/octet-stream")));
            }
            body = multipart.build();
        }
        // Path and base are joined with no separator, so base_url must end where a path can
        // follow.
        String url = AMTApplication.getInstance().getString(R.string.base_url) + path;
        Request request = new Request.Builder().url(url)
                .header("token", String.valueOf(PreferenceUtils.get("KEY_TOKEN", "")))
                .post(body)
                .build();
        // The HTTP status is never checked. Any body that is not JSON, such as an error page,
        // fails readTree and reports "-1".
        try (Response response = CLIENT.newCall(request).execute()) {
            JsonNode root = MAPPER.readTree(response.body().string());
            // Read as text, so {"code":200} and {"code":"200"} both give "200". A missing code
            // gives "" and counts as an error.
            String code = root.path("code").asText();
            String msg = root.path("msg").asText();
            JsonNode data = root.path("data");
            // A success whose data is null or absent, or whose type is null, reaches
            // onRequestSuccess with null data.
            if (!"200".equals(code) || type == null || data.isNull() || data.isMissingNode()) {
                return new Result(code, msg, null);
            }
            return new Result(code, msg, MAPPER.convertValue(data, type));
        } catch (JsonProcessingException | IllegalArgumentException e) {
            return new Result("-1", "服务器数据异常", null);
        } catch (IOException e) {
            return new Result("-2", "网络连接失败，请检查网络", null);
        }
    }

    private void deliver(Result result) {
        // Only the exact text "200" counts as success.
        if ("200".equals(result.code)) {
            callback.onRequestSuccess(tag, result.data);
        } else {
            // The RxBus post comes before onRequestError and onRequestFinish.
            if ("401".equals(result.code)) {
                RxBus.getDefault().post(4, result.msg);
            } else if ("402".equals(result.code)) {
                RxBus.getDefault().post(3, result.msg);
            }
            callback.onRequestError(tag, result.code, result.msg);
        }
        // Always last, after either success or error.
        callback.onRequestFinish(tag);
    }

    /**
     * One answer: the code and message as text, and data already converted or null.
     */
    private static class Result {
        final String code;
        final String msg;
        final Object data;

        Result(String code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }
}
