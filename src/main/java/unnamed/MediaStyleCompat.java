/*
 * Builds and configures a framework `Notification.MediaStyle`, adding compact-view action indexes
 * and a media session token, then attaches it to a `Notification.Builder`. The static calls are
 * meant to run in order: create, configure, then apply.
 */
package unnamed;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;

public abstract class MediaStyleCompat {
   public static Notification.MediaStyle createMediaStyle() {
      return new Notification.MediaStyle();
   }

   public static Notification.MediaStyle configureStyle(Notification.MediaStyle style, int[] compactActions, MediaSessionCompat.Token mediaSessionToken) {
      // A null actions array or token leaves that part of the style unchanged.
      if (compactActions != null) {
         setCompactActions(style, compactActions);
      }

      if (mediaSessionToken != null) {
         // The compat token wraps the framework `MediaSession.Token`; `getToken()` is cast back to
         // it for the framework style.
         setMediaSession(style, (MediaSession.Token)mediaSessionToken.getToken());
      }

      return style;
   }

   public static void applyStyle(Notification.Builder builder, Notification.MediaStyle style) {
      builder.setStyle(style);
   }

   public static void setCompactActions(Notification.MediaStyle style, int... actions) {
      style.setShowActionsInCompactView(actions);
   }

   public static void setMediaSession(Notification.MediaStyle style, MediaSession.Token mediaSession) {
      style.setMediaSession(mediaSession);
   }
}
