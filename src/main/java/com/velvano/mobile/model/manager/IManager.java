/*
 * Common contract for managers: expose the MobileApp instance they belong to.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.platform.MobileApp;

public interface IManager
{
	/**
	 * @return MobileApp instance
	 */
	public MobileApp app();
}
