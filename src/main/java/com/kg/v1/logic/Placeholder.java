/*
 * Holds one static method with an empty body, so calling it does nothing.
 */
package com.kg.v1.logic;

public class Placeholder
{
	public static void doNothing()
	{
	}
}
