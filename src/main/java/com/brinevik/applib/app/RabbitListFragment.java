/*
 * Abstract list base that adds no members to RabbitFragment.
 */
package com.brinevik.applib.app;

public abstract class RabbitListFragment extends RabbitFragment {
}
