package meetings

/**
 * What a row of the meetings list stands for: a chat room, a conference, an event, or the footer
 * placeholder that ends a list with more entries to load.
 */
enum class ItemType {
    ROOM,
    CONFERENCE,
    EVENT,
    FOOTER
}
