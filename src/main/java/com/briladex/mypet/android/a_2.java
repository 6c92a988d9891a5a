/*
 * Declares a final, memberless class that has only the implicit public constructor.
 */
package com.briladex.mypet.android;

public final class a_2 {
}
