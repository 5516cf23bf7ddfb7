/*
 * Wraps one nullable URL that cannot change after construction.
 */
package com.priratec.hundredmetres.model

data class UploadPhotoEntity(
    val url: String?
)
