/*
 * Holds a banner's id, img and url, each as a nullable string.
 */
package com.priratec.hundredmetres.model

data class BannerListEntity(val id: String?, val img: String?, val url: String?)
