/*
 * Mutable holder for one boolean, so a flag can be changed through a shared reference.
 */
package com.milelix.util;

/**
 * 方便const引用
 *
 */
public class BooleanContainer
{
	public boolean value;
	public BooleanContainer(boolean defvalue)
	{
		value = defvalue;
	}
}
