package com.soltenia.topik.bean

/**
 * The result map of an Alipay payV2 call.
 */
class PayResult(rawResult: Map<String?, String?>?) {
    var resultStatus: String? = rawResult?.get("resultStatus")
    var result: String? = rawResult?.get("result")
    var memo: String? = rawResult?.get("memo")

    override fun toString(): String = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}
