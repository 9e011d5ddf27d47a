/*
 * Declares an empty final class that holds no data and cannot be subclassed.
 */
package com.selrezo.partner.models;

public final class OtherParams {
}
