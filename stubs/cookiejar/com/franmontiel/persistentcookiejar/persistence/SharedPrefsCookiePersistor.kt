// Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor: cookies saved as JSON in SharedPreferences.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import okhttp3.Cookie
import org.json.JSONObject

class SharedPrefsCookiePersistor(context: Context) {
    private val prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    /**
     * Any stored string that is not this stub's JSON throws here and fails the whole load, unlike
     * the library, which skips cookies it cannot decode.
     */
    fun loadAll(): List<Cookie> = prefs.all.values.filterIsInstance<String>().map { decode(it) }

    fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) editor.putString(key(cookie), encode(cookie))
        editor.apply()
    }

    fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) editor.remove(key(cookie))
        editor.apply()
    }

    private fun key(cookie: Cookie) = cookie.name() + "@" + cookie.domain() + cookie.path()

    private fun encode(cookie: Cookie): String = JSONObject()
        .put("name", cookie.name())
        .put("value", cookie.value())
        .put("expiresAt", cookie.expiresAt())
        .put("domain", cookie.domain())
        .put("path", cookie.path())
        .put("secure", cookie.secure())
        .put("httpOnly", cookie.httpOnly())
        .put("hostOnly", cookie.hostOnly())
        .toString()

    private fun decode(json: String): Cookie {
        val o = JSONObject(json)
        val builder = Cookie.Builder()
            .name(o.getString("name"))
            .value(o.getString("value"))
            .expiresAt(o.getLong("expiresAt"))
            .path(o.getString("path"))
        if (o.getBoolean("hostOnly")) builder.hostOnlyDomain(o.getString("domain")) else builder.domain(o.getString("domain"))
        if (o.getBoolean("secure")) builder.secure()
        if (o.getBoolean("httpOnly")) builder.httpOnly()
        return builder.build()
    }
}
