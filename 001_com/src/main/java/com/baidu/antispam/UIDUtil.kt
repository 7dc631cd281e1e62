/*
 * Gives each install a persisted uid and gathers device characteristics for upload. init must run
 * first: it stores the context, then tries to bind a local server socket named "antispam_mutex".
 * Only one process can hold that name, and the one that binds it becomes the host. generateUid
 * then either hashes a new uid in the host or polls for it in a client. buildUploadData merges
 * every collector's map into one JSON string and adds the app list check result.
 */
package com.baidu.antispam

import android.annotation.SuppressLint
import android.content.Context
import android.net.LocalServerSocket
import com.baidu.antispam.common.AntiSpamLog
import com.baidu.antispam.common.DefaultPersistProperty
import com.baidu.antispam.common.HashUtil
import com.baidu.antispam.common.SharedPrefsStorage
import com.baidu.antispam.device.AppListChecker
import com.baidu.antispam.device.BatteryUtil
import com.baidu.antispam.device.CodecInfo
import com.baidu.antispam.device.CpuUtil
import com.baidu.antispam.device.HardwareInfo
import com.baidu.antispam.device.PhoneInfo
import com.baidu.antispam.device.ScreenInfo
import com.baidu.antispam.device.SensorInfo
import com.baidu.antispam.device.StorageInfo
import com.baidu.antispam.device.SystemInfo
import com.baidu.antispam.device.SystemInfo2
import com.baidu.antispam.device.WirelessNetworkUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.util.UUID

@SuppressLint("StaticFieldLeak")
object UIDUtil {

    private const val TAG = "UIDUtil"

    /**
     * Set only by init; generateUid and buildUploadData read it, so calling them before init
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var context: Context

    /**
     * Kept so the socket name stays bound for the life of this process; nothing here closes it.
     */
    private var mutexSocket: LocalServerSocket? = null
    private var isHost = false
    /**
     * Backed by shared preferences, file "uid_default" and key "uid". An empty string means no uid
     * has been generated yet.
     */
    var uid: String by DefaultPersistProperty(SharedPrefsStorage("uid_default", "uid", ""), "")
        private set

    /**
     * LinkedHashMap keeps collector order; if two collectors share a key, the later one overwrites
     * the earlier value.
     */
    private fun buildCharacters(context: Context): Map<String, String> {
        val characters = LinkedHashMap<String, String>()
        characters.putAll(PhoneInfo(context).toMap())
        characters.putAll(SystemInfo2(context).toMap())
        characters.putAll(StorageInfo().getData())
        characters.putAll(BatteryUtil(context).toMap())
        characters.putAll(CodecInfo().getData())
        characters.putAll(ScreenInfo(context).getData())
        characters.putAll(WirelessNetworkUtil(context).toMap())
        characters.putAll(SensorInfo(context).getData())
        characters.putAll(HardwareInfo(context).getData())
        characters.putAll(SystemInfo().getData())
        characters.putAll(CpuUtil().toMap())
        return characters
    }

    /**
     * Does nothing once a uid is stored, so a uid is generated at most once per stored value.
     */
    private fun generateUid() {
        if (uid.isEmpty()) {
            if (isHost) {
                //1、主进程，直接生成uid
                AntiSpamLog.logInfo(TAG, "Host generating uid")
                // The random UUID makes the hash differ on every generation, even with the same
                // IMEI and Android id.
                uid = HashUtil.md5(PhoneInfo.getImei(context) + SystemInfo2.getAndroidId(context) + UUID.randomUUID())
                AntiSpamLog.logInfo(TAG, "generated uid: $uid")
            } else {
                //2、非主进程，等待主进程生成uid，每秒检查一次，共3次，仍未获取到则认为uid为空
                AntiSpamLog.logInfo(TAG, "Client waiting for host generating uid")
                // Stops at the first round that sees a uid.
                for (i in 0 until 3) {
                    // runBlocking blocks the calling thread, so init in a non-host process takes
                    // up to about three seconds.
                    runBlocking { delay(1000) }
                    if (uid.isNotEmpty()) {
                        AntiSpamLog.logInfo(TAG, "received uid: $uid")
                        break
                    }
                }
                // The uid is left empty with no further retry; only another init call tries again.
                if (uid.isEmpty()) AntiSpamLog.logInfo(TAG, "uid is empty!")
            }
        }
    }

    /**
     * Returns exactly two entries: "character" holds the JSON of all collector keys, for example
     * 5001 and 7001, and "qunkong" holds the check result.
     */
    fun buildUploadData(): Map<String, String> {
        val character = buildCharacters(context)
        return mapOf(
            "character" to JSONObject(character).toString(),
            "qunkong" to AppListChecker(context).check()
        )
    }

    fun init(context: Context, channel: String) {
        AntiSpamLog.errorEnabled = true
        // Error logging is always on; debug logging is on only when the channel contains
        // "demo_default".
        AntiSpamLog.debugEnabled = channel.contains("demo_default")
        this.context = context
        AntiSpamLog.logInfo(TAG, "uid is $uid")
        //尝试获取锁
        isHost = try {
            // Binding throws when another process already holds the name, and this process then
            // becomes a client.
            mutexSocket = LocalServerSocket("antispam_mutex")
            AntiSpamLog.logInfo(TAG, "socket success")
            true
        } catch (e: Exception) {
            AntiSpamLog.logInfo(TAG, "socket fail: $e")
            false
        }
        // Runs on the caller's thread, so in a client this call can block for about three seconds.
        generateUid()
    }
}
