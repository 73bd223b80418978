/*
 * Abstract list-screen base that adds nothing to RabbitFragmentActivity.
 */
package com.brinevik.applib.app;

public abstract class RabbitListActivity extends RabbitFragmentActivity{
}
