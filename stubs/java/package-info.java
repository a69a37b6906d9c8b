/**
 * Stand-ins for outside SDKs that no registry serves (the ad SDK, Umeng, the ANR monitor): called
 * members only, compiled with the app so that its code runs under Robolectric. Each file says what it stands for.
 */
package stubs;
