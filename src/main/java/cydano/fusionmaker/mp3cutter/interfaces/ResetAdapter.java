/*
 * Single-method callback asking its implementer to reset an adapter.
 */
package cydano.fusionmaker.mp3cutter.interfaces;

public interface ResetAdapter
{
    void resetadapter();
}
