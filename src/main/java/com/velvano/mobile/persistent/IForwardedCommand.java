/*
 * A command that also exposes an IProcessor through getProcessor.
 */
package com.velvano.mobile.persistent;

public interface IForwardedCommand extends IMaxCommand {
    public IProcessor getProcessor();
}
