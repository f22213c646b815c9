package com.soltenia.topik.wxapi

/**
 * WeChat calls this screen back with the result of a share; like a payment's, the BaseResp goes
 * to the app's subscribers through EventManager.
 */
class WXEntryActivity : WXPayEntryActivity()
