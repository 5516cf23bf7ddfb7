/*
 * Top-level helpers for views, dates, numbers, collections, sharing and assets. Each date pattern
 * has its own SimpleDateFormat, created lazily by a private getter with the default locale of that
 * moment. Every caller then reuses that one instance. The other helpers keep no state apart from
 * one cached DecimalFormat.
 */
package com.priratec.hundredmetres

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import com.renvafen.utils.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun View.setVisible(visible: Boolean) {
    // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
    visibility = if (visible) View.VISIBLE else View.GONE
}

private var dateFormat: SimpleDateFormat? = null

fun Date.formatDate() = getDateFormat()?.format(this)

private fun getDateFormat(): SimpleDateFormat? {
    if (dateFormat == null) {
        dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    }
    return dateFormat
}

fun formatMoney(money: Double): String {
    // Always two decimals in the default locale, e.g. 3.456 gives "3.46" and 5.0 gives "5.00"; the
    // decimal separator follows the locale.
    return String.format("%.2f", money)
}


private var yearFormat: SimpleDateFormat? = null

fun Date.formatYear() = getYearFormat()?.format(this)

private fun getYearFormat(): SimpleDateFormat? {
    if (yearFormat == null) {
        yearFormat = SimpleDateFormat("yyyy", Locale.getDefault())
    }
    return yearFormat
}

private var dateTimeFormat: SimpleDateFormat? = null

fun Date.formatDateTime() = getDateTimeFormat()?.format(this)

fun parseDate(date: String?): Date? {
    return try {
        // Expects the "yyyy-MM-dd HH:mm:ss" pattern; text that does not parse falls into the catch
        // and yields the current time instead of null.
        getDateTimeFormat()?.parse(date)
    } catch (e: Exception) {
        e.printStackTrace()
        Date()
    }
}

private fun getDateTimeFormat(): SimpleDateFormat? {
    if (dateTimeFormat == null) {
        dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    }
    return dateTimeFormat
}

private var monthDayTimeFormat: SimpleDateFormat? = null

fun Date.formatMonthDayTime() = getMonthDayTimeFormat()?.format(this)

private fun getMonthDayTimeFormat(): SimpleDateFormat? {
    if (monthDayTimeFormat == null) {
        // Month and day carry suffix characters, so 5 March at 14:07 formats as "03月05日 14:07".
        monthDayTimeFormat = SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault())
    }
    return monthDayTimeFormat
}

private var timeFormat: SimpleDateFormat? = null

fun Date.formatTime() = getTimeFormat()?.format(this)

private fun getTimeFormat(): SimpleDateFormat? {
    if (timeFormat == null) {
        timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    }
    return timeFormat
}

private var monthFormat: SimpleDateFormat? = null

fun Date.formatMonth() = getMonthFormat()?.format(this)

private fun getMonthFormat(): SimpleDateFormat? {
    if (monthFormat == null) {
        monthFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())
    }
    return monthFormat
}


private var decimalFormat: DecimalFormat? = null

fun formatNumber(numb: Double?): String? {
    if (numb == null) {
        // Null is shown as "0" rather than an empty string.
        return "0"
    }
    if (decimalFormat == null) {
        // Only # digits, so nothing is zero-padded: 12.50 becomes "12.5" and 3.0 becomes "3". At
        // most 11 fraction digits are kept, rounded half-even by DecimalFormat's default.
        decimalFormat = DecimalFormat("###################.###########")
    }
    return decimalFormat?.format(numb)
}


fun <E> ArrayList<E>.addAllIfNotEmpty(list: List<E>?) {
    // Null and empty lists are skipped, so callers can pass an optional list directly.
    if (list == null || list.isEmpty()) {
        return
    }
    addAll(list)
}

/**
 * 分享到朋友圈or聊天
 *
 * @param context 上下文
 */
fun shareWebpageToWeChat(context: Context, scene: Int, webpageUrl: String?): Boolean {
    //通过WXAPIFactory工厂，获取IWXAPI的实例
    val api = WXAPIFactory.createWXAPI(context.applicationContext,
            "YOUR_WECHAT_APP_ID", true)
    //将应用的appId注册到微信
    api.registerApp("YOUR_WECHAT_APP_ID")

    //检测是否安装微信客户端
    val isWXAppInstalled = api.isWXAppInstalled
    // When the client is missing the user sees a toast and false is returned; otherwise the result
    // is whatever sendReq reports.
    if (!isWXAppInstalled) {
        ToastUtils.show(context, "您还未安装微信客户端")
        return false
    }
    //初始化WXWebpageObject，填写url
    val webpage = WXWebpageObject()
    webpage.webpageUrl = webpageUrl

    //用WXWebpageObject对象初始化一个WXMediaMessage对象，填写标题、描述
    val msg = WXMediaMessage(webpage)
    msg.title = "免费代取快递啦！快来100米试试~"
    msg.description = "送你一份新人礼，能领取海量网购优惠券，还给你免费送到寝室哦！"

    val thumb = BitmapFactory.decodeResource(context.resources,
            R.drawable.ic_launcher)
    msg.setThumbImage(thumb)

    //构造一个Req
    val req = SendMessageToWX.Req()
    req.transaction = System.currentTimeMillis().toString() //transaction字段用于唯一标识一个请求
    req.message = msg
    // scene is passed through unchanged from the caller.
    req.scene = scene

    //调用api接口发送数据到微信
    return api.sendReq(req)
}

fun readAssetText(context: Context?, fileName: String): String {
    var result = ""
    try {
        context?.resources?.assets?.run {
            val stream = open(fileName)
            // The buffer is sized from available() and filled with one read, then decoded as
            // UTF-8.
            val bt = ByteArray(stream?.available() ?: 0)
            stream?.read(bt)
            result = String(bt, Charset.forName("UTF-8"))
            stream?.close()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // Returns an empty string when the context is null or when opening or reading the asset
    // throws.
    return result
}
