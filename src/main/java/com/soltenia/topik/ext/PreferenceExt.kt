package com.soltenia.topik.ext

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * SharedPreferences delegate: an empty name stores under the property's name. The file is opened
 * on first use, so the context may be set up after the delegate is created.
 */
class PreferenceExt<T>(private val context: Context, private val name: String, private val default: T,
                       private val prefName: String) : ReadWriteProperty<Any?, T> {

    private val prefs: SharedPreferences by lazy { context.getSharedPreferences(prefName, Context.MODE_PRIVATE) }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val key = if (name.isEmpty()) property.name else name
        @Suppress("UNCHECKED_CAST")
        return with(prefs) {
            when (default) {
                is Int -> getInt(key, default)
                else -> getString(key, default as String?)
            } as T
        }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val key = if (name.isEmpty()) property.name else name
        with(prefs.edit()) {
            when (value) {
                is Int -> putInt(key, value)
                else -> putString(key, value as String?)
            }
        }.apply()
    }
}
