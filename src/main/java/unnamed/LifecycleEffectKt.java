/*
 * Runs a callback each time a LifecycleOwner reaches ON_START, as a Compose effect. The result the
 * callback returns is run on ON_STOP or when the effect leaves the composition.
 * lifecycleStartEffectKeyed resolves the owner and remembers one LifecycleStartStopEffectScope per
 * key pair and owner, then hands off to lifecycleStartEffectImpl. That method remembers the effect
 * lambda and registers it through DisposableEffect. observeLifecycleStart attaches the observer,
 * and ObserverDisposable detaches it. The restart functions let recomposition re-enter both
 * composables with their captured arguments.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.compose.LifecycleStartStopEffectScope;
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult;
import androidx.lifecycle.compose.LocalLifecycleOwnerKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public abstract class LifecycleEffectKt {
    /**
     * Re-entry point for lifecycleStartEffectImpl on recomposition; bit 0 of the saved flags is
     * set before they pass through updateChangedFlags.
     */
    public static final Unit restartLifecycleStartEffectImpl(LifecycleOwner lifecycleOwner, final LifecycleStartStopEffectScope lifecycleEffectObserver, final Function1 summaryCallback, final int i, Composer composer, final int i2) {
        LifecycleEffectKt.lifecycleStartEffectImpl(lifecycleOwner, lifecycleEffectObserver, summaryCallback, composer, RecomposeScopeImplKt.updateChangedFlags(i | 1));
        return Unit.INSTANCE;
    }

    /**
     * Re-entry point for lifecycleStartEffectKeyed. The resolved owner is passed back in, and with
     * bit 0 set the defaults branch skips its group and keeps that owner.
     */
    public static final Unit restartLifecycleStartEffectKeyed(final Object obj, final Object obj2, final LifecycleOwner lifecycleOwner, final Function1 summaryCallback, final int i, final int i2, Composer composer, final int i3) {
        LifecycleEffectKt.lifecycleStartEffectKeyed(obj, obj2, lifecycleOwner, summaryCallback, composer, RecomposeScopeImplKt.updateChangedFlags(i | 1), i2);
        return Unit.INSTANCE;
    }

    /**
     * Each parameter has a flag slot in i: key1's starts at bit 1, key2's at bit 4, the owner's at
     * bit 7 and the callback's at bit 10. A slot the caller left zero is filled here as changed
     * (4, 32, 256, 2048) or same (2, 16, 128, 1024). Bit 2 of i2 means no owner was passed.
     */
    public static final void lifecycleStartEffectKeyed(Object obj, Object obj2, LifecycleOwner lifecycleOwner, Function1 summaryCallback, Composer composer, final int i, final int i2) {
        int i3;
        int i4;
        Object rememberedValue;
        final Object key1 = obj;
        final Object key2 = obj2;
        LifecycleOwner owner = lifecycleOwner;
        final Function1 callback = summaryCallback;
        Composer startRestartGroup = composer.startRestartGroup(696924721);

        if ((i & 6) == 0) {
            if (startRestartGroup.changedInstance(key1)) {
                i4 = 4;
            } else {
                i4 = 2;
            }
            i3 = i | i4;
        } else {
            i3 = i;
        }

        if ((i & 48) == 0) {
            if (startRestartGroup.changedInstance(key2)) {
                i3 |= 32;
            } else {
                i3 |= 16;
            }
        }

        if ((i & 384) == 0) {
            // When no owner was passed, no change check is made and the slot is marked same.
            if ((i2 & 4) == 0 && startRestartGroup.changedInstance(owner)) {
                i3 |= 256;
            } else {
                i3 |= 128;
            }
        }

        if ((i & 3072) == 0) {
            if (startRestartGroup.changedInstance(callback)) {
                i3 |= 2048;
            } else {
                i3 |= 1024;
            }
        }

        // Skipping is allowed only when bit 0 is clear and every slot reads same: all unchanged
        // gives 2|16|128|1024 = 1170, and 1170 & 1171 = 1170. A changed slot lacks its same bit,
        // so the test is true.
        boolean shouldExecute = startRestartGroup.shouldExecute((i3 & 1171) != 1170, 1 & i3);

        if (shouldExecute) {
            startRestartGroup.startDefaults();
            // The owner defaults to the composition's local lifecycle owner; its change bits are then cleared.
            if ((i & 1) == 0 || startRestartGroup.getDefaultsInvalid()) {
                if ((i2 & 4) != 0) {
                    owner = (LifecycleOwner) startRestartGroup.consume(LocalLifecycleOwnerKt.getLocalLifecycleOwner());
                    i3 = i3 & -897;
                }
            } else {
                // On a restart with bit 0 set and valid defaults, the defaults group is skipped
                // and owner keeps the value captured by the restart lambda.
                startRestartGroup.skipToGroupEnd();
                if ((i2 & 4) != 0) {
                    i3 = i3 & -897;
                }
            }
            startRestartGroup.endDefaults();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(696924721, i3, -1, "androidx.lifecycle.compose.LifecycleStartEffect (LifecycleEffect.kt:187)");
            }

            // A new effect scope is made when either key or the owner changes.
            shouldExecute = (startRestartGroup.changed(key1) | startRestartGroup.changed(key2)) | startRestartGroup.changed(owner);
            rememberedValue = startRestartGroup.rememberedValue();

            // Empty marks a slot never remembered, so the first composition always creates a
            // scope.
            if (shouldExecute || rememberedValue == Composer.Companion.getEmpty()) {
                LifecycleStartStopEffectScope lifecycleEffectObserver = new LifecycleStartStopEffectScope(owner.getLifecycle());
                startRestartGroup.updateRememberedValue(lifecycleEffectObserver);
                rememberedValue = lifecycleEffectObserver;
            }

            // The flags are remapped to the callee's layout. i3 >> 6 & 14 moves the owner slot
            // from bits 7-9 to bits 1-3, and i3 >> 3 & 896 moves the callback slot from bits 10-12
            // to bits 7-9. The observer slot is left zero, so the callee checks it itself.
            LifecycleEffectKt.lifecycleStartEffectImpl(owner, (LifecycleStartStopEffectScope) rememberedValue, callback, startRestartGroup, i3 >> 6 & 14 | i3 >> 3 & 896);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            startRestartGroup.skipToGroupEnd();
        }

        // This is an effectively final copy, so the restart lambda captures the resolved owner.
        final LifecycleOwner finalOwner = owner;
        ScopeUpdateScope endRestartGroup = startRestartGroup.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope((o, o2) -> restartLifecycleStartEffectKeyed(key1, key2, finalOwner, callback, i, i2, (Composer) o, (Integer) o2));
        }
    }

    /**
     * Flag slots here: the owner from bit 1, the observer from bit 4 and the callback from bit 7,
     * filled as in the keyed variant.
     */
    public static final void lifecycleStartEffectImpl(LifecycleOwner lifecycleOwner, LifecycleStartStopEffectScope lifecycleEffectObserver, Function1 summaryCallback, Composer composer, final int i) {
        int i2;
        Object rememberedValue;
        final LifecycleOwner owner = lifecycleOwner;
        final LifecycleStartStopEffectScope observer = lifecycleEffectObserver;
        final Function1 callback = summaryCallback;
        Composer startRestartGroup = composer.startRestartGroup(228371534);

        if ((i & 6) == 0) {
            if (startRestartGroup.changedInstance(owner)) {
                i2 = 4;
            } else {
                i2 = 2;
            }
            i2 |= i;
        } else {
            i2 = i;
        }

        if ((i & 48) == 0) {
            if (startRestartGroup.changedInstance(observer)) {
                i2 |= 32;
            } else {
                i2 |= 16;
            }
        }

        if ((i & 384) == 0) {
            if (startRestartGroup.changedInstance(callback)) {
                i2 |= 256;
            } else {
                i2 |= 128;
            }
        }

        // All three unchanged gives 2|16|128 = 146, and mask 147 adds bit 0, so a call with bit 0
        // set always runs.
        boolean shouldExecute = startRestartGroup.shouldExecute((i2 & 147) != 146, i2 & 1);
        if (shouldExecute) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(228371534, i2, -1, "androidx.lifecycle.compose.LifecycleStartEffectImpl (LifecycleEffect.kt:340)");
            }

            // The callback's change is read from its flag slot (256 means changed), while owner
            // and observer are compared by instance. Any of the three rebuilds the effect lambda.
            shouldExecute = (startRestartGroup.changedInstance(observer) | ((i2 & 896) == 256 ? true : false)) | startRestartGroup.changedInstance(owner);
            rememberedValue = startRestartGroup.rememberedValue();
            if (shouldExecute || rememberedValue == Composer.Companion.getEmpty()) {
                rememberedValue = new Function1() {
                    public final Object invoke(Object o) {
                        return observeLifecycleStart(owner, observer, callback, (DisposableEffectScope) o);
                    }
                };
                startRestartGroup.updateRememberedValue(rememberedValue);
            }

            // The effect is keyed on owner and observer only; i2 & 126 passes their two slots
            // (bits 1-6) as the flags for those keys.
            EffectsKt.DisposableEffect(owner, observer, (Function1) rememberedValue, startRestartGroup, i2 & 126);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            startRestartGroup.skipToGroupEnd();
        }

        ScopeUpdateScope endRestartGroup = startRestartGroup.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope((o, o2) -> restartLifecycleStartEffectImpl(owner, observer, callback, i, (Composer) o, (Integer) o2));
        }
    }

    /**
     * Runs when the DisposableEffect starts. effectResult is shared by the observer and the
     * returned ObserverDisposable, so the result of an ON_START is run either on ON_STOP or on
     * dispose.
     */
    public static final DisposableEffectResult observeLifecycleStart(final LifecycleOwner lifecycleOwner, final LifecycleStartStopEffectScope lifecycleEffectObserver, final Function1 summaryCallback, DisposableEffectScope disposableEffectScope) {
        final Ref.ObjectRef effectResult = new Ref.ObjectRef();
        final androidx.lifecycle.LifecycleEventObserver observer = new androidx.lifecycle.LifecycleEventObserver() {
            @Override
            public final void onStateChanged(LifecycleOwner source, androidx.lifecycle.Lifecycle.Event event) {
                switch (event) {
                    case ON_START:
                        // The callback's result must be a LifecycleStopOrDisposeEffectResult or
                        // null. It is held until ON_STOP or until the effect is disposed.
                        effectResult.element = summaryCallback.invoke(lifecycleEffectObserver);
                        return;

                    case ON_STOP:
                        if (effectResult.element != null) {
                            ((LifecycleStopOrDisposeEffectResult) effectResult.element).runStopOrDisposeEffect();
                        }

                        // Clearing keeps dispose from running the same result again; control then
                        // falls into the default return.
                        effectResult.element = null;
                    default:
                        return;
                }
            }
        };
        // addObserver brings a new observer up to the owner's current state, so an owner that has
        // already started delivers ON_START immediately.
        lifecycleOwner.getLifecycle().addObserver(observer);
        return new ObserverDisposable(lifecycleOwner, observer, effectResult);
    }
}
