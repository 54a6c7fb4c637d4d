package com.zendarel.wzdq.net

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/** The app's one Gson: JSON objects and arrays read into a String field stay as their JSON text. */
object GsonProvider {
    val gson: Gson = GsonBuilder().registerTypeAdapter(String::class.java, DeserializerData()).create()
}
