/*
 * Extracts the host, origin, favicon address and file name from URL strings, adds a missing
 * scheme, and checks URLs against AdBlockManager's forbidden list. The host and origin lookups
 * return an empty string on empty or malformed input.
 */
package com.zendarel.wzdq.util

import com.zendarel.wzdq.manager.AdBlockManager
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.util.regex.Pattern

fun String.getUrlDomainName(): String {
    if (this.isEmpty()){
        return ""
    }
    return try {
        URL(this).host
    } catch (e: MalformedURLException) {
        ""
    }
}

fun String.getUrlIpPort(): String {
    if (this.isEmpty()){
        return ""
    }
    return try {
        val uri = URI(this)
        URI(uri.scheme, uri.userInfo, uri.host, uri.port, null, null, null).toString()
    } catch (e: URISyntaxException) {
        ""
    }
}

fun String.getUrlFaviconUrl():String{
    return if (this.isEmpty()){
        ""
    }else{
        "${this.getUrlIpPort()}/favicon.ico"
    }
}

fun String.getUrlFileName():String{
    var fileName = this.substring(this.lastIndexOf("/") + 1)
    if (fileName.contains("?")){
       val splitIndex =  fileName.indexOf("?")
        fileName = fileName.substring(0, splitIndex)
    }
    if (fileName.contains("&")){
        val splitIndex =  fileName.indexOf("&")
        fileName = fileName.substring(0, splitIndex)
    }
    return fileName
}

fun String.autoAddScheme():String {
    if (this.isEmpty()){
        return ""
    }
    return if (this.startsWith("http://") || this.startsWith("https://")){
        this
    }else{
        "http://$this"
    }
}

fun String.isForbiddenUrl():Boolean{
    // Throws if the forbidden list is still null.
    val webForbiddenList = AdBlockManager.mWebForbiddenList!!
    val formatUrl = if (this.contains("//")){
        this.substring(this.indexOf("//") + 2, this.length)
    }else{
        this
    }
    return webForbiddenList.any {
        Pattern.matches(".*" + Pattern.quote(formatUrl), it.url)
    }
}
