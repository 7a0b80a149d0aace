/*
 * HTTPProcessor calls addResponseId for every synchronous command it starts.
 */
package com.velvano.mobile.persistent;

public interface ICompositedTransport extends ITransport {
    public void addResponseId(int responseId);

    public boolean queryResponseId(int responseId);
}
