package com.priratra.chengziqipao

/**
 * 福利页 Tab参数（广告门控）
 *
 * 字段说明：
 *  - requiredAdTimes: 观看视频所需的次数（0表示不需要观看）
 *  - title: 标题文字
 *  - desc: 描述文字
 *  - urls: 福利页地址列表
 *  - tabVisibility: Tab可见性标记
 */
data class WelfareGateConfig(
    val requiredAdTimes: Int,
    val watchCount: Int,
    val title: String,
    val desc: String,
    val btnText: String,
    val autoOpen: Boolean,
    val permanentOpen: Boolean,
    val urls: List<String>,
    /** Tab可见性标记，如 "1111" */
    val tabVisibility: String = "1111",
    /** 主tab位置 */
    val mainTabIndex: Int = 0
) {
    /**
     * Any one condition unlocks the page. For example, requiredAdTimes 3 with watchCount 3 unlocks
     * it, and requiredAdTimes 0 unlocks it regardless of count.
     */
    val isUnlocked: Boolean
        get() = permanentOpen || requiredAdTimes <= 0 || watchCount >= requiredAdTimes
}
