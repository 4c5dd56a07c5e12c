package com.zentero.framework.request;

/**
 * Makes the RequestListener that ContextRequestTracker installs after a success.
 */
interface ListenerFactory {
	Object create();
}
