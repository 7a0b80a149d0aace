/*
 * Processor interface that also accepts a caller-chosen response id.
 */
package com.velvano.mobile.persistent;

public interface ICompositedProcessor extends IProcessor {
    public int sendCmd(int responseId, MaxCommand command, boolean bSync);
}
