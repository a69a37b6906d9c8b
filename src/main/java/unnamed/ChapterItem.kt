package unnamed

/** A voice offered by the listen screen: the TTS voice id, its label and a short detail. */
data class ChapterItem(val id: String, val label: String, val detail: String)
