/*
 * Counts down a cooldown on AdsActivity3's main-thread handler, posting itself again each second
 * and calling endButtonCooldown once the count reaches zero.
 */
package com.priratra.chengziqipao;

/**
 * 冷却时间计时器
 */
        public final class CooldownTicker implements Runnable {
        public final AdsActivity3 activity;
        public int remainingSeconds;

public CooldownTicker(int seconds, AdsActivity3 activity) {
        this.activity = activity;
        this.remainingSeconds = seconds;
        }

@Override
public void run() {
        if (remainingSeconds > 0) {
        remainingSeconds--;
        activity.handler.postDelayed(this, 1000);
        } else
        activity.endButtonCooldown();
        }
        }
