/*
 * Declares a JPush common service subclass that adds nothing to JCommonService.
 */
package com.soltenia.topik.jpush

import cn.jpush.android.service.JCommonService

class XServer : JCommonService()
