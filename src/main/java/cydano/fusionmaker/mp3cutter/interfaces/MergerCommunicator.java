/*
 * Callback that hands a MergeItem to whoever implements it.
 */
package cydano.fusionmaker.mp3cutter.interfaces;

import cydano.fusionmaker.mp3cutter.customclass.MergeItem;

public interface MergerCommunicator
{
    void MergerCallback(MergeItem item);
}
