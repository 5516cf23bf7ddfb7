/*
 * Turns the multipart parts built in uploadPhoto into the upload request, so it can sit in that
 * chain's flatMap.
 */
package com.priratec.hundredmetres.ui.join

import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.UploadPhotoEntity
import io.reactivex.Observable
import io.reactivex.functions.Function
import okhttp3.MultipartBody.Part

object UploadPartsMapper : Function<List<Part>, Observable<HttpResult<UploadPhotoEntity>>> {
    override fun apply(parts: List<Part>): Observable<HttpResult<UploadPhotoEntity>> {
        return requestUpload(parts)
    }

    private fun requestUpload(parts: List<Part>): Observable<HttpResult<UploadPhotoEntity>> {
        // When ApiClient.service is null, an error observable is returned instead of null. flatMap
        // then fails the chain with this message, which reaches uploadPhoto's error handler.
        return ApiClient.service?.uploadImage(parts) ?: Observable.error(Throwable("未知异常错误"))
    }
}
