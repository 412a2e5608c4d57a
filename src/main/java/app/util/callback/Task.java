package app.util.callback;

/**
 * 任务
 */
public interface Task {
    /**
     * 执行
     */
    void run();
}
