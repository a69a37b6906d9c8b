package com.priratra.chengziqipao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ListUtils;
import unnamed.StringEquality;
import unnamed.VoiceSettingsHolder;
import unnamed.ChapterContent;
import unnamed.MathUtils;

public final class PlaybackControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or any other action, is ignored.
        if (StringEquality.areEqual(intent != null ? intent.getAction() : null, "com.priratra.chengziqipao.TTS_PLAYBACK_ACTION")) {
            String command = intent.getStringExtra("command");
            if (command != null) {
                switch (command) {
                    case "previous":
                        // Index is clamped at 0: current 0 stays 0, current 3 gives 2.
                        ChapterContent.setReaderLineSpacing(MathUtils.coerceAtLeast(VoiceSettingsHolder.INSTANCE.getSettings().getCurrentIndex() - 1, 0));
                        return;
                    case "resume":
                        ChapterContent.resetReaderState();
                        return;
                    case "next": {
                        VoiceSettingsHolder voiceSettingsHolder = VoiceSettingsHolder.INSTANCE;
                        // Index is clamped at the last segment: current 4 with five segments stays
                        // 4.
                        ChapterContent.setReaderLineSpacing(MathUtils.coerceAtMost(voiceSettingsHolder.getSettings().getCurrentIndex() + 1, ListUtils.lastIndex(voiceSettingsHolder.getSettings().getSegments())));
                        return;
                    }
                    case "stop":
                        ChapterContent.enableReaderSetting();
                        return;
                    case "pause":
                        ChapterContent.clearReaderCache();
                        return;
                    // Unknown commands are ignored, and so is a missing command.
                    default:
                        return;
                }
            }
        }
    }
}
