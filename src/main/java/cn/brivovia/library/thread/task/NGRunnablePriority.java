package cn.brivovia.library.thread.task;

/**
 * Order of a waiting task in its pool's queue: HIGHER runs before NORMAL, NORMAL before LOWER.
 */
public enum NGRunnablePriority {
    LOWER,
    NORMAL,
    HIGHER
}
