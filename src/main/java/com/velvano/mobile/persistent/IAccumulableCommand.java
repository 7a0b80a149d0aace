package com.velvano.mobile.persistent;

/**
 * Only async sends are held back or merged. Synchronous sends of these commands go out at once.
 */
public interface IAccumulableCommand extends IMaxCommand {

    /**
     * Determine if this command can be sent now
     * for the purpose of accumulating some commands
     * to reduce the number of send actions
     *
     * @return true means immediate send is recommended
     */
    boolean canSendNow();

    /**
     * Set the minimum number of millis since the dispatch of this command
     * It is allowed to send prior to this time if the command can merge with
     * the command sent
     *
     * @param ms the minimum time span in millisecond
     */
    void setMinAccumulativeTime(long ms);

    /**
     * Determine if this command can merge with a prior accumulable cmd
     * including the set of responseId that corresponds to the specified command
     *
     * @param cmd an accumulable cmd
     */
    boolean canMergeWith(IMaxCommand cmd);

    /**
     * Merge this command w/ a command sent
     * including the set of responseId that corresponds to the specified command
     *
     * @return true, if this cmd has been sent finished
     */
    boolean merge(IMaxCommand cmd, boolean appendToEnd);

    /**
     * Determine if this command should not send
     * either merged or sent
     */
    boolean hasSentFinished();

}
