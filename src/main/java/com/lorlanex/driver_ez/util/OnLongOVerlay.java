/*
 * Declares an empty class with no fields or methods.
 */
package com.lorlanex.driver_ez.util;

public class OnLongOVerlay
{
}
