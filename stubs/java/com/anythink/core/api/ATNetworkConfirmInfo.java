// Stand-in for the AnyThink (Taku) ad SDK, which no registry serves: the members the app calls.
package com.anythink.core.api;

/** Download-confirm details of an ad network (only passed through). */
public class ATNetworkConfirmInfo {
}
