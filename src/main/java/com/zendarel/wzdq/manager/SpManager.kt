/*
 * Persists the browser's settings, flags and server caches in one private SharedPreferences file,
 * with a typed getter and setter for each entry. The accessors go through the private setValue
 * overloads and the get*Value readers at the bottom. Those resolve the file through getSp on the
 * application instance and turn read exceptions into default values. Structured values such as
 * forbidden-site lists, navigation data, user info and per-site accounts are stored as Gson JSON
 * strings and decoded with TypeToken; a decoding failure yields null or an empty list, and for the
 * server caches it also wipes the stored string. Some entries use dynamic keys: a host name holds
 * that site's account list, a scheme string holds a counter, and a comma-separated registry
 * records which hosts have accounts.
 */
package com.zendarel.wzdq.manager

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.zendarel.wzdq.app.WzdqApp
import com.zendarel.wzdq.data.RecommendWebsiteData
import com.zendarel.wzdq.data.SectionData
import com.zendarel.wzdq.data.UserData
import com.zendarel.wzdq.data.WebAccountData
import com.zendarel.wzdq.data.WebData
import com.zendarel.wzdq.data.WebForbiddenData
import com.zendarel.wzdq.data.WebsiteData
import com.zendarel.wzdq.db.bean.SectionBean
import com.zendarel.wzdq.db.bean.WebsiteBean
import com.zendarel.wzdq.net.GsonProvider
import java.util.UUID

/**
 * Lint's ApplySharedPref warning is suppressed because every write below uses commit, which blocks
 * the caller until the file is written.
 */
@SuppressLint("ApplySharedPref")
object SpManager {

    // 当前手机的唯一标识码
    fun getUUID(): String {
        val value = getStringValue(SP_NAME, KEY_UUID)
        // getStringValue returns an empty string for a missing key, so empty means no id has been
        // generated yet.
        if (value.isEmpty()) {
            val uuid = UUID.randomUUID().toString()
            setUUID(uuid)
        }
        // Reads the value back after storing it, so the result is what was committed. Once stored,
        // the id survives until clear wipes the file.
        return getStringValue(SP_NAME, KEY_UUID)
    }

    private fun setUUID(uuid: String) = setValue(SP_NAME, KEY_UUID, uuid)

    fun setUa(ua: String) = setValue(SP_NAME, KEY_UA, ua)

    // 用户UA，未设置时使用Android的UA
    fun getUa(): String {
        // An empty value means the user never chose a user agent, so a fixed Android user-agent
        // string is returned instead. The stored value is read a second time for the else branch.
        return if (getStringValue(SP_NAME, KEY_UA).isEmpty())
            "Mozilla/5.0 (Linux; U; Android 4.4; en-us; Nexus 4 Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"
        else getStringValue(SP_NAME, KEY_UA)
    }

    fun getUaName(): String {
        // Matches the effective user agent by exact string equality against four known strings.
        // The default from getUa maps to "Android", and any other string, even one differing by a
        // single character, maps to an empty name.
        return when (getUa()) {
            "Mozilla/5.0 (iPhone; CPU iPhone OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A403 Safari/8536.25" -> "iphone"
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36" -> "pc"
            "Mozilla/5.0 (iPad; U; CPU OS 3_2 like Mac OS X; en-us) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B334b Safari/531.21.10" -> "ipad"
            "Mozilla/5.0 (Linux; U; Android 4.4; en-us; Nexus 4 Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30" -> "Android"
            else -> ""
        }
    }

    // 是否页面恢复
    fun isPageRecovery(): Boolean = getBooleanValue(SP_NAME, KEY_PAGERECOVERY, true)

    /**
     * Like every setter here, this writes through a blocking commit. isPageRecovery and
     * isAutoBlockWebAd read true until they are first set.
     */
    fun setPageRecovery(autoRecovery: Boolean) = setValue(SP_NAME, KEY_PAGERECOVERY, autoRecovery)

    // 是否自动拦截广告
    fun isAutoBlockWebAd(): Boolean = getBooleanValue(SP_NAME, KEY_AUTOBLOCKWEBAD, true)

    fun setAutoBlockWebAd(block: Boolean) = setValue(SP_NAME, KEY_AUTOBLOCKWEBAD, block)

    // 是否夜间模式
    fun isNightModeOn(): Boolean = getBooleanValue(SP_NAME, KEY_NIGHTMODEON, false)

    /**
     * The night, incognito, no-image, full-screen and download-notify flags all read false until
     * they are set.
     */
    fun setNightModeOn(on: Boolean) = setValue(SP_NAME, KEY_NIGHTMODEON, on)

    // 是否无痕模式
    fun isIncognitoModeOn(): Boolean = getBooleanValue(SP_NAME, KEY_INCOGNITOMODEON, false)

    fun setIncognitoModeOn(on: Boolean) = setValue(SP_NAME, KEY_INCOGNITOMODEON, on)

    // 是否无图模式
    fun isGraphFreeModeOn(): Boolean = getBooleanValue(SP_NAME, KEY_GRAPHFREEMODEON, false)

    fun setGraphFreeModeOn(on: Boolean) = setValue(SP_NAME, KEY_GRAPHFREEMODEON, on)

    // 是否全屏模式
    fun isFullScreenModeOn(): Boolean = getBooleanValue(SP_NAME, KEY_FULLSCREENON, false)

    fun setFullScreenModeOn(on: Boolean) = setValue(SP_NAME, KEY_FULLSCREENON, on)

    // 是否下载通知
    fun isDownloadNotifyShow(): Boolean = getBooleanValue(SP_NAME, KEY_DOWNLOADNOTIFYSHOW, false)

    fun setDownloadNotifyShow(show: Boolean) = setValue(SP_NAME, KEY_DOWNLOADNOTIFYSHOW, show)

    // 是否同步收藏夹
    fun isSyncBookmarkOn(): Boolean = getBooleanValue(SP_NAME, KEY_SYNCBOOKMARKON, true)

    /**
     * The bookmark, home-bookmark and history sync flags all read true until they are set.
     */
    fun setSyncBookmark(on: Boolean) = setValue(SP_NAME, KEY_SYNCBOOKMARKON, on)

    // 是否同步首页收藏夹
    fun isSyncHomeBookmarkOn(): Boolean = getBooleanValue(SP_NAME, KEY_SYNCHOMEBOOKMARKON, true)

    fun setSyncHomeBookmark(on: Boolean) = setValue(SP_NAME, KEY_SYNCHOMEBOOKMARKON, on)

    // 是否同步历史纪录
    fun isSyncHistoryOn(): Boolean = getBooleanValue(SP_NAME, KEY_SYNCHISTORYON, true)

    fun setSyncHistoryOn(on: Boolean) = setValue(SP_NAME, KEY_SYNCHISTORYON, on)

    // 上次同步时间
    fun getLastSyncTime(): String {
        // Empty when no sync time was ever stored; the string is kept exactly as given, with no
        // format check.
        return getStringValue(SP_NAME, KEY_LAST_SYNC_TIME)
    }

    fun setLastSyncTime(time: String) = setValue(SP_NAME, KEY_LAST_SYNC_TIME, time)

    // 百度Key
    fun getBaiduKey(): String = getStringValue(SP_NAME, KEY_BAIDUKEY)

    fun setBaiduKey(key: String) = setValue(SP_NAME, KEY_BAIDUKEY, key)

    // 搜狗Key
    fun getSougouKey(): String = getStringValue(SP_NAME, KEY_SOUGOUKEY)

    fun setSougouKey(key: String) = setValue(SP_NAME, KEY_SOUGOUKEY, key)

    // 神马Key
    fun getShenmaKey(): String = getStringValue(SP_NAME, KEY_SHENMAKEY)

    fun setShenmaKey(key: String) = setValue(SP_NAME, KEY_SHENMAKEY, key)

    // 360Key
    fun get360Key(): String = getStringValue(SP_NAME, KEY_M360KEY)

    fun set360Key(key: String) = setValue(SP_NAME, KEY_M360KEY, key)

    // Admob广告Key
    fun setAdmobKey(key: String) = setValue(SP_NAME, KEY_ADMOBKEY, key)

    // 视频广告开关
    fun getVideoAdKey(): Int = getIntValue(SP_NAME, KEY_VIDEOADSWITCH)

    /**
     * Reads 0 until it is set.
     */
    fun setVideoAdKey(key: Int) = setValue(SP_NAME, KEY_VIDEOADSWITCH, key)

    // 获取广告拦截黑名单
    fun getWebAdBlackList(): List<String>? {
        val blackString = getStringValue(SP_NAME, KEY_WEBADBLOCKER_BS)
        // An unset or empty blacklist gives null rather than an empty list, so callers must
        // null-check. Splits on a literal "|": "a.com|b.com" gives ["a.com", "b.com"], and a
        // trailing "|" adds an empty last entry.
        if (blackString.isEmpty()) return null
        return blackString.split("|")
    }

    // 保存广告拦截黑名单
    fun setWebAdBlackString(blackString: String) = setValue(SP_NAME, KEY_WEBADBLOCKER_BS, blackString)

    // 获取广告拦截白名单
    fun getWebAdWhiteList(): List<String>? {
        val whiteString = getStringValue(SP_NAME, KEY_WEBADBLOCKER_WS)
        // Same encoding and null-on-empty rule as the blacklist.
        if (whiteString.isEmpty()) return null
        return whiteString.split("|")
    }

    // 保存广告拦截白名单
    fun setWebAdWhiteString(whiteString: String) = setValue(SP_NAME, KEY_WEBADBLOCKER_WS, whiteString)

    fun getWebAdJsString(): String? {
        // getStringValue never returns null, so despite the nullable type this yields "" when
        // unset.
        return getStringValue(SP_NAME, KEY_WEBADBLOCKER_JC)
    }

    fun setWebAdJsString(jsString: String) = setValue(SP_NAME, KEY_WEBADBLOCKER_JC, jsString)

    // 获取网页拦截数据，未保存时读取assets中的默认数据
    fun getWebForbiddenList(): List<WebForbiddenData> {
        val allData = getStringValue(SP_NAME, KEY_WEB_FORBIDDEN)
        val json: String
        // Until a list has been saved, the bundled asset web_forbidden.txt supplies the defaults;
        // use closes the reader after the whole text is read.
        if (allData.isEmpty()) {
            json = WzdqApp.instance.assets.open("web_forbidden.txt")
                .buffered().reader().use { it.readText() }
        } else {
            json = allData
        }
        return try {
            // Only JsonSyntaxException is caught, and malformed JSON produces an empty list.
            GsonProvider.gson.fromJson<List<WebForbiddenData>>(json, (object : TypeToken<List<WebForbiddenData>>() {}).type) as List<WebForbiddenData>
        } catch (e: JsonSyntaxException) {
            listOf()
        }
    }

    // 更新网页拦截信息,前面的参数为新增或更新的信息，后面的参数为删除的信息
    fun updateWebForbidden(addOrUpdateList: List<WebForbiddenData>, delList: List<WebForbiddenData>) {
        // Starts from getWebForbiddenList, so the first update copies the asset defaults into
        // preferences; after that, reads no longer consult the asset.
        val dataList = getWebForbiddenList().toMutableList()
        val allDelList = delList.map { it.id }
        dataList.removeAll { allDelList.contains(it.id) }
        //移除与新增或更新数据ID相同的旧项
        val allAddIdList = addOrUpdateList.map { it.id }
        // Replaces entries by id. With stored ids [1,2,3], delList [2] and addOrUpdateList [3',4],
        // the list becomes [1] after both removals and [1,3',4] after addAll.
        dataList.removeAll { allAddIdList.contains(it.id) }
        dataList.addAll(addOrUpdateList)
        // The whole merged list is re-serialized and overwrites the previous JSON.
        setValue(SP_NAME, KEY_WEB_FORBIDDEN, GsonProvider.gson.toJson(dataList))
    }

    // 获取网页导航数据
    fun getWzdqBrowserData(): List<WebData>? {
        val json = getStringValue(SP_NAME, KEY_WZDQ_WEB_DATA)
        // Returns null both when nothing is stored and when the stored JSON cannot be parsed.
        if (json.isEmpty()) return null
        return try {
            GsonProvider.gson.fromJson<List<WebData>>(json, (object : TypeToken<List<WebData>>() {}).type) as List<WebData>
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    // 保存网页导航数据
    fun setWzdqBrowserData(webDatas: List<WebData>) {
        val json = GsonProvider.gson.toJson(webDatas)
        setValue(SP_NAME, KEY_WZDQ_WEB_DATA, json)
    }

    // 用户搜索引擎地址
    fun getSearchUrl(): String = getStringValue(SP_NAME, KEY_SEARCH_URL)

    fun setSearchUrl(searchUrlStr: String) = setValue(SP_NAME, KEY_SEARCH_URL, searchUrlStr)

    // 用户选择的搜索引擎的位置
    fun getSearchEngine(): Int = getIntValue(SP_NAME, KEY_SEARCH_ENGINE)

    fun setSearchEngine(searchEngine: Int) = setValue(SP_NAME, KEY_SEARCH_ENGINE, searchEngine)

    // 用户搜索主页
    fun getSharkUrl(): String {
        val sharkUrl = getStringValue(SP_NAME, KEY_SHARK_URL)
        // Falls back to a built-in search home page while no URL is stored.
        return if (sharkUrl.isEmpty()) "http://ie.search-home.example/" else sharkUrl
    }

    fun setSharkUrl(url: String) = setValue(SP_NAME, KEY_SHARK_URL, url)

    // 用户导航主页
    fun getZjUrl(): String {
        val zjUrl = getStringValue(SP_NAME, KEY_ZJ_URL)
        // Falls back to a built-in navigation home page while no URL is stored.
        return if (zjUrl.isEmpty()) "http://ie.nav-home.example/m/" else zjUrl
    }

    fun setZjUrl(url: String) = setValue(SP_NAME, KEY_ZJ_URL, url)

    // Umeng标记状态
    fun getUmengMarkState(): Int = getIntValue(SP_NAME, KEY_UMENG_MARKSTATE)

    fun setUmengMarkState(state: Int) = setValue(SP_NAME, KEY_UMENG_MARKSTATE, state)

    // 用户信息
    fun getUserData(): UserData? {
        val info = getStringValue(SP_NAME, KEY_LOGINEDUSERINFO)
        if (info.isEmpty()) return null
        return try {
            // An empty string means no user data, so only non-empty JSON reaches Gson.
            GsonProvider.gson.fromJson(info, UserData::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    fun setUserData(userData: UserData?) {
        // Passing null stores "", which getUserData treats as no user.
        val userDataStr = if (userData == null) "" else GsonProvider.gson.toJson(userData)
        setValue(SP_NAME, KEY_LOGINEDUSERINFO, userDataStr)
    }

    // 获取相应主页的用户名和密码
    fun getWebAccountData(host: String): List<WebAccountData> {
        // The host string itself is the preference key, so these lists live in the same file as
        // the fixed keys.
        if (host.isEmpty()) return listOf()
        val webAccountData = getStringValue(SP_NAME, host)
        if (webAccountData.isEmpty()) return listOf()
        return try {
            GsonProvider.gson.fromJson<List<WebAccountData>>(webAccountData, (object : TypeToken<List<WebAccountData>>() {}).type) as List<WebAccountData>
        } catch (e: JsonSyntaxException) {
            listOf()
        }
    }

    //保存该网站的用户名和密码
    fun saveWebAccountData(host: String, account: String, pwd: String) {
        if (host.isEmpty() || account.isEmpty() || pwd.isEmpty()) return
        // Registers the host first so clearSavedWebAccountData can find it later.
        saveWebAccountHost(host)
        val addList = WebAccountData(account, pwd)
        val tempList = getWebAccountData(host).toMutableList()
        tempList.removeAll { it.account == account }
        // Keeps the list most-recent-first with one entry per account. Saving "bob" to [alice,
        // bob] removes the old bob and yields [bob', alice].
        tempList.add(0, addList)

        setValue(SP_NAME, host, GsonProvider.gson.toJson(tempList))
    }

    // 清除已保存的网站账号数据
    fun clearSavedWebAccountData() {
        val hosts = getWebAccountHosts()
        if (hosts.isEmpty()) return

        // The registry is comma-separated, as built by saveWebAccountHost.
        val hostArr = hosts.split(",")
        hostArr.forEach {
            //默认设置为用户名空，密码空
            val data = WebAccountData("", "")
            // Each host's list is replaced by one placeholder entry with an empty account and
            // password instead of removing the key. Afterwards getWebAccountData returns a
            // one-element list, and the host registry is left unchanged.
            val tempList = getWebAccountData(it).toMutableList()
            tempList.clear()
            tempList.add(0, data)
            //保存在相应的主机地址上
            setValue(SP_NAME, it, GsonProvider.gson.toJson(tempList))
        }
    }

    fun getWebAccountHosts(): String {
        return getStringValue(SP_NAME, KEY_WEB_ACCOUNT_HOST)
    }

    // 保存所有的host地址
    fun saveWebAccountHost(host: String) {
        val hosts = getWebAccountHosts()
        // Compares whole pieces, so "a.com" does not match an existing "ba.com". Adding "b.com" to
        // "a.com" stores "a.com,b.com", and the first host is stored without a leading comma.
        if (hosts.split(",").contains(host)) return
        setValue(SP_NAME, KEY_WEB_ACCOUNT_HOST, if (hosts.isNotEmpty()) "$hosts,$host" else host)
    }

    // 获取分类数据
    fun getCachedSectionData(): List<SectionBean>? {
        val json = getStringValue(SP_NAME, KEY_CACHE_SECTIONDATA)
        if (json.isEmpty()) return null
        return try {
            val list: List<SectionData> = GsonProvider.gson.fromJson<List<SectionData>>(json, (object :
                TypeToken<List<SectionData>>() {}).type) as List<SectionData>
            // Only the first decoded element's wl list is returned; any later elements are
            // ignored.
            list[0].wl
        } catch (e: JsonSyntaxException) {
            // On a parse failure the cache is emptied, so later calls return null at the empty
            // check without parsing again.
            saveSectionData("")
            null
        }
    }

    // 保存分类数据
    fun saveSectionData(string: String) {
        setValue(SP_NAME, KEY_CACHE_SECTIONDATA, string)
    }

    // 获取推荐数据
    fun getCachedRecommendWebsiteData(): List<WebsiteBean>? {
        val json = getStringValue(SP_NAME, KEY_CACHE_RECOMMENDWEBSITEDATA)
        if (json.isEmpty()) return null
        return try {
            val list: List<RecommendWebsiteData> = GsonProvider.gson.fromJson<List<RecommendWebsiteData>>(json, (object : TypeToken<List<RecommendWebsiteData>>() {}).type) as List<RecommendWebsiteData>
            // Only the first element's lstWebSite is returned.
            list[0].lstWebSite
        } catch (e: JsonSyntaxException) {
            // A parse failure clears this cache in the same way.
            saveRecommendWebsiteData("")
            null
        }
    }

    // 保存推荐数据
    fun saveRecommendWebsiteData(string: String) {
        setValue(SP_NAME, KEY_CACHE_RECOMMENDWEBSITEDATA, string)
    }

    // 获取所有网址数据
    fun getCachedWebsiteData(): WebsiteData? {
        val json = getStringValue(SP_NAME, KEY_CACHE_WEBSITEDATA)
        if (json.isEmpty()) return null
        return try {
            GsonProvider.gson.fromJson(json, WebsiteData::class.java) as WebsiteData
        } catch (e: JsonSyntaxException) {
            // A parse failure clears the whole-site cache in the same way.
            saveWebsiteData("")
            null
        }
    }

    // 保存所有网址数据
    fun saveWebsiteData(string: String) {
        setValue(SP_NAME, KEY_CACHE_WEBSITEDATA, string)
    }

    fun get3dAppSchemeForbidNumber(scheme: String?): Int {
        // A null scheme gives 0 without touching preferences. Otherwise the scheme string is
        // itself the key, and an unset count reads 0.
        return scheme?.let { getIntValue(SP_NAME, it) } ?: 0
    }

    fun add3dAppSchemeForbidNumber(scheme: String) {
        val num = get3dAppSchemeForbidNumber(scheme)
        // Read then write: a scheme never seen before goes from 0 to 1.
        setValue(SP_NAME, scheme, num + 1)
    }

    /**
     * Holds a single string; saveCrashLog overwrites it rather than appending.
     */
    fun getCrashLog() = getStringValue(SP_NAME, KEY_CRASHLOG)

    fun saveCrashLog(log: String) = setValue(SP_NAME, KEY_CRASHLOG, log)

    // 清除浏览记录时，是否删除搜索记录
    fun isClearSearchHistory(): Boolean = getBooleanValue(SP_NAME, KEY_CLEARDATA_SEARCHHISTORY, true)

    /**
     * All five clear-data choices read true until they are set.
     */
    fun setClearSearchHistory(clear: Boolean) = setValue(SP_NAME, KEY_CLEARDATA_SEARCHHISTORY, clear)

    // 清除浏览记录时，是否删除浏览历史记录
    fun isClearHistoryRecord(): Boolean = getBooleanValue(SP_NAME, KEY_CLEARDATA_HISTORYRECORD, true)

    fun setClearHistoryRecord(clear: Boolean) = setValue(SP_NAME, KEY_CLEARDATA_HISTORYRECORD, clear)

    // 清除浏览记录时，是否删除密码
    fun isClearAccountPwd(): Boolean = getBooleanValue(SP_NAME, KEY_CLEARDATA_ACCOUNTPWD, true)

    fun setClearAccountPwd(clear: Boolean) = setValue(SP_NAME, KEY_CLEARDATA_ACCOUNTPWD, clear)

    // 清除浏览记录时，是否删除网页缓存文件
    fun isClearWebCache(): Boolean = getBooleanValue(SP_NAME, KEY_CLEARDATA_WEBCACHE, true)

    fun setClearWebCache(clear: Boolean) = setValue(SP_NAME, KEY_CLEARDATA_WEBCACHE, clear)

    // 清除浏览记录时，是否删除Cookies
    fun isClearCookies(): Boolean = getBooleanValue(SP_NAME, KEY_CLEARDATA_COOKIES, true)

    fun setClearCookies(clear: Boolean) = setValue(SP_NAME, KEY_CLEARDATA_COOKIES, clear)

    // 网页字体级别 默认级别为2
    fun getWebFontSizeLevel(): Int = getIntValue(SP_NAME, KEY_WEBFONT_SIZE_LEVEL, 2)

    /**
     * getWebFontSizeLevel returns 2 until a level is stored.
     */
    fun setWebFontSizeLevel(level: Int) = setValue(SP_NAME, KEY_WEBFONT_SIZE_LEVEL, level)

    // 更新搜索推荐时的时间戳
    fun getSearchRecommendTs(): String {
        var value = getStringValue(SP_NAME, KEY_SEARCHRECOMMEND_TS)
        if (value.isEmpty()) {
            // An unset timestamp reads as "0", so callers always get a parseable number string.
            value = "0"
        }
        return value
    }

    fun setSearchRecommendTs(ts: String) = setValue(SP_NAME, KEY_SEARCHRECOMMEND_TS, ts)

    // 服务地址：接口和同步地址都以它开头
    fun getServiceUrl(): String = getStringValue(SP_NAME, KEY_SERVICE_URL).ifEmpty { "https://api.service.example/" }

    /**
     * getServiceUrl returns a built-in endpoint while this is unset or empty.
     */
    fun setServiceUrl(url: String) = setValue(SP_NAME, KEY_SERVICE_URL, url)

    private fun getSp(spName: String): SharedPreferences =
        WzdqApp.instance.getSharedPreferences(if (TextUtils.isEmpty(spName)) SP_NAME else spName, Context.MODE_PRIVATE)

    private fun setValue(spName: String, key: String, msg: String) {
        val edit = getSp(spName).edit()
        // commit writes synchronously and returns a success flag, which is discarded here.
        edit.putString(key, msg).commit()
    }

    private fun setValue(spName: String, key: String, msg: Boolean) {
        val edit = getSp(spName).edit()
        edit.putBoolean(key, msg).commit()
    }

    private fun setValue(spName: String, key: String, msg: Int) {
        val edit = getSp(spName).edit()
        edit.putInt(key, msg).commit()
    }

    /**
     * Removes every key in the file, including the uuid, account lists and host registry, so the
     * next getUUID generates a new id.
     */
    fun clear(spName: String) {
        val edit = getSp(spName).edit()
        edit.clear().commit()
    }

    private fun getStringValue(spName: String, key: String): String {
        try {
            // A key that holds a non-string value makes getString throw ClassCastException; it is
            // printed and reported as "".
            return getSp(spName).getString(key, "")!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    private fun getIntValue(spName: String, key: String): Int {
        var value = 0
        try {
            // A missing key reads 0.
            value = getSp(spName).getInt(key, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    private fun getIntValue(spName: String, key: String, defaultValue: Int): Int {
        var value = 0
        try {
            // defaultValue is returned only when the key is absent.
            value = getSp(spName).getInt(key, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    private fun getBooleanValue(spName: String, key: String, defaultValue: Boolean = false): Boolean {
        var value = false
        try {
            // defaultValue is returned when the key is absent.
            value = getSp(spName).getBoolean(key, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    /**
     * The name of the one preferences file that every accessor here reads and writes.
     */
    private val SP_NAME = "wzdqBrowser"
    /**
     * These strings are the persisted key names, so they must stay exactly as written. Changing
     * one leaves previously saved values unreachable.
     */
    private val KEY_UUID = "uuid"
    private val KEY_UA = "userAgent"
    private val KEY_PAGERECOVERY = "pageRecovery"
    private val KEY_AUTOBLOCKWEBAD = "autoBlockWebAd"
    private val KEY_NIGHTMODEON = "nightModeOn"
    private val KEY_INCOGNITOMODEON = "incognitoModeOn"
    private val KEY_GRAPHFREEMODEON = "graphfreemodeOn"
    private val KEY_FULLSCREENON = "fullsrceenOn"
    private val KEY_DOWNLOADNOTIFYSHOW = "downloadNotifyShow"
    private val KEY_SYNCBOOKMARKON = "syncBookmarkOn"
    private val KEY_SYNCHOMEBOOKMARKON = "syncHomeBookmarkOn"
    private val KEY_SYNCHISTORYON = "syncHistoryOn"
    private val KEY_LAST_SYNC_TIME = "lastSyncTime"
    private val KEY_BAIDUKEY = "baiduKey"
    private val KEY_SOUGOUKEY = "sougouKey"
    private val KEY_SHENMAKEY = "shenmaKey"
    private val KEY_M360KEY = "360key"
    private val KEY_ADMOBKEY = "admobKey"
    private val KEY_VIDEOADSWITCH = "videoAdKey"
    private val KEY_SHARK_URL = "sharkUrl"
    private val KEY_ZJ_URL = "zjUrl"
    private val KEY_SEARCH_URL = "searchUrl"
    private val KEY_SEARCH_ENGINE = "searchEngine"
    private val KEY_UMENG_MARKSTATE = "umengMarkState"

    /**
     * The ad-blocker whitelist, blacklist and script use separate keys, each holding one string.
     */
    private val KEY_WEBADBLOCKER_WS = "webAdWhiteList"
    private val KEY_WEBADBLOCKER_BS = "webAdBlackList"
    private val KEY_WEBADBLOCKER_JC = "jsAdBlocker"
    private val KEY_WZDQ_WEB_DATA = "wzdqBrowserData"
    private val KEY_LOGINEDUSERINFO = "userInfo"
    private val KEY_CACHE_SECTIONDATA = "cachedSectionData"
    private val KEY_CACHE_RECOMMENDWEBSITEDATA = "cachedRecommendWebsiteData"
    private val KEY_CACHE_WEBSITEDATA = "cachedWebsiteData"
    private val KEY_WEB_FORBIDDEN = "forbiddenWebData"
    private val KEY_WEB_ACCOUNT_HOST = "webAccountHost"
    private val KEY_CLEARDATA_SEARCHHISTORY = "clear_searchHistory"
    private val KEY_CLEARDATA_HISTORYRECORD = "clear_historyRecord"
    private val KEY_CLEARDATA_ACCOUNTPWD = "clear_accountPwd"
    private val KEY_CLEARDATA_WEBCACHE = "clear_webCache"
    private val KEY_CLEARDATA_COOKIES = "clear_cookies"
    private val KEY_SERVICE_URL = "serviceUrl"
    private var KEY_WEBFONT_SIZE_LEVEL = "webFontSizeLevel"
    private var KEY_SEARCHRECOMMEND_TS = "searchRecommendTs"
    private var KEY_CRASHLOG = "crashLog"
}
