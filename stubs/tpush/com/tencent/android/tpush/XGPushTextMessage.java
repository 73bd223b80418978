/*
 * Stand-in for the push service's SDK, which no registry serves (see stubs/README.md).
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
