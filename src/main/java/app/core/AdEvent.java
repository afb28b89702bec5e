package app.core;

/**
 * Something that happened to an ad, posted on the AdEventBus.
 */
public class AdEvent {
}
