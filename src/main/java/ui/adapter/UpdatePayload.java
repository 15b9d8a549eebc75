/*
 * Payload tags sent with RecyclerView change notifications, such as SELECTION for selection
 * redraws.
 */
package ui.adapter;

public enum UpdatePayload
{
    CHANGE,
    NO_MORE_LOAD,
    FILTER,
    UNDO,
    ADD_SUB_ITEM,
    REM_SUB_ITEM,
    MOVE,
    LINK,
    UNLINK,
    SELECTION,
    MERGE,
    SPLIT,
    EXPANDED,
    COLLAPSED
}
