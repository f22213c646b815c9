// Stand-in for Huawei HMS's RemoteMessage: used only as a type by this app.
package com.huawei.hms.push

class RemoteMessage
