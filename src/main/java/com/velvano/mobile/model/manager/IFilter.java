/*
 * Filter contract with boolean overloads for Extension and NumberInfo, a name, and an isStatic
 * flag.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.NumberInfo;

public interface IFilter {

	public boolean isStatic();

	public boolean filter(Extension aExtension);

	public boolean filter(NumberInfo aNumberInfo);

	public String getName();
}
