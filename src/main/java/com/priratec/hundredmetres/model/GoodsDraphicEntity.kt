/*
 * Pairs a nullable image list with a nullable HTML string of images.
 */
package com.priratec.hundredmetres.model

import java.util.ArrayList

data class GoodsDraphicEntity(
    val images: ArrayList<String>?,
    val images_html: String?
)
