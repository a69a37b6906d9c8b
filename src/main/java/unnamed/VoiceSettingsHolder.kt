/*
 * Keeps one app-wide EpisodeListState in Compose state, so composables that read settings
 * recompose when it is replaced. Changes always swap in a whole new value: updateSettings applies
 * a transform to the current state and stores the result. Also holds a fixed list of six voice
 * entries.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf

internal object VoiceSettingsHolder {

    private val settingsState = mutableStateOf(EpisodeListState())
    val settings: EpisodeListState
        get() = settingsState.value

    /**
     * Each entry's first string is a zh-CN neural voice identifier. getVoices returns this same
     * list instance every time.
     */
    private val voices = listOf(
        ChapterItem("zh-CN-YunxiNeural", "精品男声", "男声"),
        ChapterItem("zh-CN-XiaoxiaoNeural", "温柔女声", "女声"),
        ChapterItem("zh-CN-YunjianNeural", "磁性大叔", "男声"),
        ChapterItem("zh-CN-XiaoyiNeural", "可爱少女", "女声"),
        ChapterItem("zh-CN-YunyangNeural", "阳光男声", "男声"),
        ChapterItem("zh-CN-XiaorouNeural", "亲切女声", "女声")
    )

    /**
     * Replaces the current settings with a default-constructed EpisodeListState.
     */
    fun resetSettings() {
        setSettings(EpisodeListState())
    }

    fun getVoices(): List<ChapterItem> = voices

    fun setSettings(value: EpisodeListState) {
        settingsState.value = value
    }

    fun updateSettings(transform: EpisodeListState.() -> EpisodeListState) {
        setSettings(settings.transform())
    }
}
