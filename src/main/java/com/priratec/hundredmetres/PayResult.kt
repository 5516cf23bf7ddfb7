package com.priratec.hundredmetres

/**
 * The map that PayTask.payV2 returns: "resultStatus" (e.g. "9000" paid, "6001" cancelled) and
 * "result".
 */
class PayResult(rawResult: Map<String, String>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
    val resultInfo: String? = rawResult?.get("result")
}
