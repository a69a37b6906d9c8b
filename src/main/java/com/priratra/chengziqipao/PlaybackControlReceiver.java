/*
 * Turns broadcasts carrying a fixed playback action into calls on ReaderSettings. The "command"
 * string extra chooses among play, pause, stop, or skipping to the index before or after
 * VoiceSettingsHolder's current one. An intent with another action, no command, or an unknown
 * command does nothing.
 */
package com.priratra.chengziqipao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import unnamed.VoiceSettingsHolder;
import unnamed.ReaderSettings;

public final class PlaybackControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent turns into a null action, so the comparison fails and nothing runs.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "com.priratra.chengziqipao.TTS_PLAYBACK_ACTION")) {
            String command = intent.getStringExtra("command");
            if (command != null) {
                switch (command) {
                    case "previous":
                        // The index is clamped at 0, so a current index of 0 stays 0 instead of
                        // becoming -1.
                        ReaderSettings.INSTANCE.skipTo(RangesKt.coerceAtLeast(VoiceSettingsHolder.INSTANCE.getSettings().getIndex() - 1, 0));
                        return;
                    case "resume":
                        ReaderSettings.INSTANCE.play();
                        return;
                    case "next": {
                        // getLastIndex returns -1 for an empty episode list, so with no episodes
                        // the clamp lowers any target to -1.
                        VoiceSettingsHolder voiceSettingsHolder = VoiceSettingsHolder.INSTANCE;
                        // Index is clamped at the last chapter: current 4 with five chapters stays
                        // 4.
                        ReaderSettings.INSTANCE.skipTo(RangesKt.coerceAtMost(voiceSettingsHolder.getSettings().getIndex() + 1, CollectionsKt.getLastIndex(voiceSettingsHolder.getSettings().getEpisodes())));
                        return;
                    }
                    case "stop":
                        ReaderSettings.INSTANCE.stop(true);
                        return;
                    case "pause":
                        ReaderSettings.INSTANCE.pause();
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
