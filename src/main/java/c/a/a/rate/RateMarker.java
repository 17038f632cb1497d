/*
 * Empty marker interface, the type of RateManager's callback field.
 */
package c.a.a.rate;

public interface RateMarker {
}
