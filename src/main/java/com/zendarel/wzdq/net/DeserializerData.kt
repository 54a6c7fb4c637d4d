/*
 * Gson deserializer that flattens any JSON value into text: arrays and objects become their JSON
 * source, JSON null becomes an empty string, and primitives become their string form.
 */
package com.zendarel.wzdq.net

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

internal class DeserializerData : JsonDeserializer<Any> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Any {
        return when {
            json.isJsonArray -> {
                json.toString()
            }
            json.isJsonObject -> {
                json.toString()
            }
            json.isJsonNull -> {
                ""
            }
            
            else -> json.asString
        }
    }
}
