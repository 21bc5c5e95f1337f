package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import com.android.lib_http.ApiError;
import com.android.lib_http.BaseResponse;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.remote.model.VmUploadResult;
import com.galriria.base.helper.RxSchedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * Image uploads as multipart forms to an address the caller gives (ServerUrls' upload pages or a
 * page's own upload URL). The uploaded file's URL comes back in the reply, unmapped.
 */
public class UploadApi extends ApiBase {

    private interface UploadService {

        @Multipart
        @POST
        Observable<BaseResponse> uploadFile(@Url String url, @Header("base-key") String baseKey,
                                            @Part MultipartBody.Part file);

        @Multipart
        @POST
        Observable<VmUploadResult> uploadImage(@Url String url, @Part MultipartBody.Part file);
    }

    private UploadService service() {
        return createService(UploadService.class);
    }

    private static MultipartBody.Part filePart(String key, File file) {
        return MultipartBody.Part.createFormData(key, file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
    }

    /**
     * key is the form field that carries the file. The reply's result is the file's URL; a reply
     * refusing the file comes as an ApiError with its code and message.
     */
    public Observable<BaseResponse> uploadFileWithKey(String url, String key, File file) {
        return service()
                .uploadFile(url, RequestSigner.buildOwnerSign(), filePart(key, file))
                .flatMap(reply -> reply.isSuccess() ? Observable.just(reply) : Observable.<BaseResponse>error(new ApiError(reply.code, reply.message)))
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Sends the file as the field "file"; the reply is the whole VmUploadResult, value holding the
     * URL when code is 0.
     */
    public Observable<VmUploadResult> uploadImage(String url, File file) {
        return service()
                .uploadImage(url, filePart("file", file))
                .compose(RxSchedulers.ioToMainTransformer());
    }

    private static class UploadApiHolder {
        private static final UploadApi INSTANCE = new UploadApi();
    }

    public static UploadApi getInstance() {
        return UploadApiHolder.INSTANCE;
    }

    private UploadApi() {
    }
}
