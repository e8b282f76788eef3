/*
 * Final class that declares no fields, constructors or methods.
 */
package com.quabelia.multinet.core;

public final class ProfileHelper {
}
