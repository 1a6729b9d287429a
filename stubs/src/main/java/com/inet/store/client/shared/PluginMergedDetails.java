/*
 * Stand-in for the host platform's details of a plug-in in the store.
 * There is no plug-in store, so none is ever created.
 */
package com.inet.store.client.shared;

public class PluginMergedDetails {
}
