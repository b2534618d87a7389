package cn.brivovia.library.thread.task;

/**
 * The kind of work a task does; TaskExecutor picks the pool (or the UI thread) by it.
 */
public enum NGRunnableEnum {
    IO,
    NETWORK,
    OTHER,
    UI
}
