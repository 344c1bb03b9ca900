package com.galteria.communication.notifications.mappers;

import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;

/**
 * One step of turning a status bar notification into a stream item. Mappers run in list order on
 * the same builder, each filling in or changing what the earlier ones left, so a mapper that runs
 * twice must leave the item as one run does.
 *
 * A mapper hides an item with display type NONE and no vibration. Hidden items stay hidden: the
 * later mappers that silence or defer items leave them alone, and the item goes to the watch as a
 * delete.
 */
public interface AssistantMapper {

    void map(StreamItemBuilder builder, AndroidSBNContent content);
}
