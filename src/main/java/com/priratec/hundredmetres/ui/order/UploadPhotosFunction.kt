/*
 * Singleton RxJava function that turns a list of multipart parts into the Observable returned by
 * the image upload call.
 */
package com.priratec.hundredmetres.ui.order

import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.UploadPhotoEntity

import io.reactivex.Observable
import io.reactivex.functions.Function

import okhttp3.MultipartBody

object UploadPhotosFunction : Function<List<MultipartBody.Part>, Observable<HttpResult<UploadPhotoEntity>>> {
    override fun apply(parts: List<MultipartBody.Part>): Observable<HttpResult<UploadPhotoEntity>> {
        return uploadPhotos(parts)
    }

    fun uploadPhotos(parts: List<MultipartBody.Part>): Observable<HttpResult<UploadPhotoEntity>> {
        // If ApiClient.service is null, this returns an Observable that errors at once instead of
        // throwing, so subscribers receive onError.
        return ApiClient.service?.uploadImage(parts) ?: Observable.error(Throwable("未知异常错误"))
    }
}
