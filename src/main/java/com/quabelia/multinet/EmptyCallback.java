/*
 * Implements Callback and adds no behaviour of its own.
 */
package com.quabelia.multinet;

import com.quabelia.multinet.core.Callback;

final class EmptyCallback implements Callback {

	public EmptyCallback() {

	}

}
