package cn.uc.downloadlib.parameter;

public final class Constant {

    /**
     * How a task was created: a new download, or the continuation of a partial file saved earlier.
     */
    public enum CreateTaskMode {
        NEW_TASK,
        CONTINUE_TASK
    }

    private Constant() {
    }
}
