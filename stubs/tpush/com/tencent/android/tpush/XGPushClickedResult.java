/*
 * Stand-in for the push service's SDK, which no registry serves (see README.md).
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
