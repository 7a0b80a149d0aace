/*
 * Marks commands sent over XSI; it adds no members beyond IHTTPCommand.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IHTTPCommand;

public interface IXSICommand extends IHTTPCommand {

}
