// Stand-in for the SDK core's persisted storage: each stored map lives in the app's
// SharedPreferences as one JSON object, its values written and read through Gson.
package ir.dorravo.internal

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class MetrixStorage(context: Context) {
    private val preferences = context.getSharedPreferences("metrix_storage", Context.MODE_PRIVATE)

    fun <T : Any> createStoredMap(name: String, valueType: Class<T>): PersistedMap<T> =
        PersistedMap(preferences, name, valueType)
}

class PersistedMap<T : Any>(
    private val preferences: SharedPreferences,
    private val name: String,
    private val valueType: Class<T>
) {
    private val gson = Gson()
    private val values: MutableMap<String, T> = load()

    @Synchronized
    operator fun get(key: String): T? = values[key]

    @Synchronized
    operator fun set(key: String, value: T) {
        values[key] = value
        val json = JsonObject()
        values.forEach { (k, v) -> json.add(k, gson.toJsonTree(v)) }
        preferences.edit().putString(name, json.toString()).commit()
    }

    private fun load(): MutableMap<String, T> {
        val stored = preferences.getString(name, null) ?: return mutableMapOf()
        return JsonParser.parseString(stored).asJsonObject.entrySet()
            .associateTo(mutableMapOf()) { (k, v) -> k to gson.fromJson(v, valueType) }
    }
}
