/*
 * Empty interface that extends IHTTPCommand and groups these voicemail HTTP commands.
 */
package com.velvano.mobile.persistent.aws.vmp.command;

import com.velvano.mobile.persistent.IHTTPCommand;

public interface IAVMCommand extends IHTTPCommand {
}
