package app.events2;

/**
 * Options for an event channel beyond its config. EventChannel takes them at construction; the
 * channels created so far pass none.
 */
public class ChannelOptions {
}
