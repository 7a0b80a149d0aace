/*
 * Declares one callback that takes an integer relocate code.
 */
package com.velvano.mobile.model.helper;

public interface ILogonHelper
{
	void addRelocateEvent(int code);
}
