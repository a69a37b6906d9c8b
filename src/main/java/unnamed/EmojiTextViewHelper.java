/*
 * Keeps a `TextView`'s input filters and transformation method in step with an emoji-enabled flag.
 * The facade forwards every call to one helper chosen at construction. `EnabledHelper` always
 * edits the `TextView`. `DisabledHelper` wraps an `EnabledHelper` but forwards to it only once
 * `EmojiCompat` is configured; until then it records the flag without refreshing.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiTextViewHelper {
   public final Helper helper;

   public EmojiTextViewHelper(TextView textView, boolean isEnabled) {
      Preconditions.checkNotNull(textView, "textView cannot be null");
      Helper selectedHelper;
      // Both branches end up using an `EnabledHelper`; the disabled path just places the
      // `EmojiCompat` configuration check in front of it.
      if (!isEnabled) {
         selectedHelper = new DisabledHelper(textView);
      } else {
         selectedHelper = new EnabledHelper(textView);
      }

      this.helper = selectedHelper;
   }

   public InputFilter[] getFilters(InputFilter[] filters) {
      return this.helper.getFilters(filters);
   }

   public void setEnabled(boolean enabled) {
      this.helper.setEnabled(enabled);
   }

   public void setEnabledDeferred(boolean enabled) {
      this.helper.setEnabledDeferred(enabled);
   }

   public abstract static class Helper {
      public abstract InputFilter[] getFilters(InputFilter[] filters);

      public abstract void setEnabled(boolean enabled);

      public abstract void setEnabledDeferred(boolean enabled);
   }

   public static class DisabledHelper extends EmojiTextViewHelper.Helper {
      public final EnabledHelper emojiHelper;

      public DisabledHelper(TextView textView) {
         this.emojiHelper = new EnabledHelper(textView);
      }

      @Override
      public InputFilter[] getFilters(InputFilter[] filters) {
         // Without a configured `EmojiCompat`, the filters are returned exactly as given.
         return this.isEmojiCompatUnavailable() ? filters : this.emojiHelper.getFilters(filters);
      }

      @Override
      public void setEnabled(boolean enabled) {
         if (!this.isEmojiCompatUnavailable()) {
            this.emojiHelper.setEnabled(enabled);
         }

      }

      @Override
      public void setEnabledDeferred(boolean enabled) {
         if (this.isEmojiCompatUnavailable()) {
            // Only the flag is stored while `EmojiCompat` is unconfigured, so the `TextView` is
            // left untouched until a later refresh.
            this.emojiHelper.setEnabledNoRefresh(enabled);
         } else {
            this.emojiHelper.setEnabledDeferred(enabled);
         }

      }

      public final boolean isEmojiCompatUnavailable() {
         return !EmojiCompat.isConfigured();
      }
   }

   public static class EnabledHelper extends EmojiTextViewHelper.Helper {
      public final TextView textView;
      public boolean enabled;
      public final EmojiInputFilter emojiFilter;

      public EnabledHelper(TextView textView) {
         this.textView = textView;
         this.enabled = true;
         this.emojiFilter = new EmojiInputFilter(textView);
      }

      @Override
      public InputFilter[] getFilters(InputFilter[] filters) {
         if (!this.enabled) {
            return this.removeEmojiFilters(filters);
         }
         return this.addEmojiFilter(filters);
      }

      @Override
      public void setEnabled(boolean enabled) {
         // Only `true` triggers a refresh of the transformation method. `false` does nothing here,
         // and the `enabled` field is changed only by `setEnabledDeferred` or
         // `setEnabledNoRefresh`.
         if (enabled) {
            this.updateTransformationMethod();
         }

      }

      @Override
      public void setEnabledDeferred(boolean enabled) {
         this.enabled = enabled;
         this.updateTransformationMethod();
         this.updateFilters();
      }

      public final InputFilter[] addEmojiFilter(InputFilter[] filters) {
         // The identity check keeps repeated calls from stacking copies; otherwise the filter is
         // appended last, so [a, b] becomes [a, b, emoji].
         int length = filters.length;

         for (int i = 0; i < length; ++i) {
            if (filters[i] == this.emojiFilter) {
               return filters;
            }
         }

         InputFilter[] result = new InputFilter[filters.length + 1];
         System.arraycopy(filters, 0, result, 0, length);
         result[length] = this.emojiFilter;
         return result;
      }

      public final SparseArray findEmojiFilters(InputFilter[] filters) {
         // Keys are array positions, so the result works as a set of indexes to drop.
         SparseArray emojiFilters = new SparseArray(1);

         for (int i = 0; i < filters.length; ++i) {
            InputFilter filter = filters[i];
            // The type test removes every `EmojiInputFilter` present, not only this helper's own
            // instance.
            if (filter instanceof EmojiInputFilter) {
               emojiFilters.put(i, filter);
            }
         }

         return emojiFilters;
      }

      public final InputFilter[] removeEmojiFilters(InputFilter[] filters) {
         SparseArray emojiFilters = this.findEmojiFilters(filters);
         if (emojiFilters.size() == 0) {
            return filters;
         }

         int length = filters.length;
         // The result shrinks by the number of emoji filters; [a, e, b] becomes [a, b].
         InputFilter[] result = new InputFilter[filters.length - emojiFilters.size()];
         int target = 0;

         for (int i = 0; i < length; ++i) {
            if (emojiFilters.indexOfKey(i) < 0) {
               result[target] = filters[i];
               ++target;
            }
         }

         return result;
      }

      public void setEnabledNoRefresh(boolean enabled) {
         this.enabled = enabled;
      }

      public final TransformationMethod unwrapTransformation(TransformationMethod method) {
         if (method instanceof EmojiTransformationMethod) {
            // Restores the transformation method the wrapper was created around.
            return ((EmojiTransformationMethod)method).getOriginalTransformationMethod();
         }
         return method;
      }

      public final void updateFilters() {
         InputFilter[] filters = this.textView.getFilters();
         this.textView.setFilters(this.getFilters(filters));
      }

      public void updateTransformationMethod() {
         TransformationMethod method = this.transformationFor(this.textView.getTransformationMethod());
         this.textView.setTransformationMethod(method);
      }

      public final TransformationMethod wrapTransformation(TransformationMethod method) {
         if (method instanceof EmojiTransformationMethod) {
            return method;
         } else if (method instanceof PasswordTransformationMethod) {
            return method;
         } else {
            return new EmojiTransformationMethod(method);
         }
      }

      public TransformationMethod transformationFor(TransformationMethod method) {
         return this.enabled ? this.wrapTransformation(method) : this.unwrapTransformation(method);
      }
   }
}
