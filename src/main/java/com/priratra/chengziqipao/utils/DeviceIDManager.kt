/*
 * Gathers the device identifiers used at login and starts UMConfigure. Each OAID lookup runs on a
 * new thread, and the first success is cached in oaid. Once cached, later calls answer at once on
 * the caller's thread. umid is read on a new thread every time and rejected when it is blank or
 * made only of zeros and dashes. boxId is never looked up here, so unless it was set from outside,
 * getBoxIdAsync reports an error immediately. A listener may therefore run on either the calling
 * thread or a worker thread.
 */
package com.priratra.chengziqipao.utils

import android.util.Log
import com.priratra.chengziqipao.MyApplication
import com.priratra.chengziqipao.R
import com.umeng.commonsdk.UMConfigure
import unnamed.OpenIdHelper
import kotlin.concurrent.thread

/**
 * 设备 ID 管理：OAID、友盟 umid、数美 boxId，以及友盟正式初始化
 */
object DeviceIDManager {
    private const val TAG = "DeviceIDManager"

    /**
     * Volatile, so an id cached by a worker thread is seen by callers on other threads.
     */
    @JvmField
    @Volatile
    var oaid: String? = null

    @JvmField
    @Volatile
    var boxId: String? = null

    interface OaidListener {
        fun onSuccess(oaid: String)
        fun onError(error: String)
    }

    interface UmidListener {
        fun onSuccess(umid: String)
        fun onError(error: String)
    }

    interface SmRiskListener {
        fun onSuccess(boxId: String)
        fun onError(error: String)
    }

    /** 后台预取 OAID */
    @JvmStatic
    fun startCollectDeviceId() {
        // The results are dropped here, but a success still fills the oaid cache for later
        // getOaidAsync calls.
        getOaidAsync(object : OaidListener {
            override fun onSuccess(oaid: String) = Unit
            override fun onError(error: String) = Unit
        })
    }

    /** 空白或全 0（用户限制广告跟踪时的 OAID）视为无效 */
    @JvmStatic
    fun isValidIdentity(id: String?): Boolean = !id.isNullOrBlank() && id.any { it != '0' && it != '-' }

    @JvmStatic
    fun initUMConfigure() {
        val context = MyApplication.getContext()
        UMConfigure.init(context, context.getString(R.string.um_appkey), context.getString(R.string.channel),
            UMConfigure.DEVICE_TYPE_PHONE, "")
    }

    @JvmStatic
    fun getUmidAsync(listener: UmidListener) {
        thread(name = "umid") {
            val umid = UMConfigure.getUMIDString(MyApplication.getContext())
            // For example, "0000-0000" is rejected because it has no character other than '0' or
            // '-'. umid!! cannot fail here, because isValidIdentity is true only for non-null
            // text.
            if (isValidIdentity(umid)) listener.onSuccess(umid!!) else listener.onError("umid 为空")
        }
    }

    fun getOaidAsync(listener: OaidListener) {
        // A cached id is answered synchronously, without starting a thread.
        oaid?.let { return listener.onSuccess(it) }
        thread(name = "oaid") {
            val id = if (OpenIdHelper.isOaidSupported()) OpenIdHelper.getOaid(MyApplication.getContext()) else null
            // Any non-null id is cached and reported without an isValidIdentity check.
            if (id != null) {
                oaid = id
                listener.onSuccess(id)
            } else {
                listener.onError("设备不支持 OAID")
            }
        }
    }

    /** 数美 boxId：应用未集成数美 SDK，直接回调失败（登录不带 boxId） */
    fun getBoxIdAsync(listener: SmRiskListener) {
        // Succeeds only when an id is already stored in boxId.
        boxId?.let { return listener.onSuccess(it) }
        listener.onError("数美 SDK 未集成")
    }
}
