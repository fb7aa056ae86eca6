/*
 * Marker event with no state; PushManager filters its subject on this type.
 */
package com.lordevex.mobile.push;

public class PushRefreshEvent {
}
