package com.quabelia.multinet.core.inappbilling;

/**
 * A product of the platform's in-app billing (ProductInfo holds one). Nothing in the present code
 * makes one.
 */
public class InAppProduct {
}
